package com.brarorex.barista.configuration.settings

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource
import org.springframework.stereotype.Component

/** Configuration for legacy email notifications. */
@Component
@ConfigurationProperties(prefix = "email-notifications")
data class LegacyEmailNotificationsSettings(
    var isEnabled: Boolean = false,
    var templatesLocation: Resource = FileSystemResource("config/email-notifications")
)
