package com.brarorex.barista.configuration.settings

import javax.validation.constraints.Pattern

/** Configuration class for server addresses. */
data class ServerAddressSettings(
    @field:Pattern(regexp = "^[ \t]*(https?://[^/ \t]+)?$")
    var customer: String? = ""
)
