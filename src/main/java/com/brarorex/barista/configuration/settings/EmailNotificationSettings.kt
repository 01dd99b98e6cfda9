package com.brarorex.barista.configuration.settings

/** Configuration for email notifications. */
data class EmailNotificationSettings(
    var serverAddress: ServerAddressSettings = ServerAddressSettings(),
)
