/*
 * Spring binds properties under the papercut prefix into this bean: a secret file path, an API URL
 * and a timeout.
 */
package com.brarorex.barista.configuration.settings

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.stereotype.Component

/**
 * Each default holds unless a matching papercut property overrides it.
 */
@Component
@ConfigurationProperties(prefix = "papercut")
data class PapercutSettings(
    var secret: String = "../server/data/jarrah-api-key.dat",
    var apiUrl: String = "https://localhost:9192",
    var apiTimeout: Long = 10000,
)
