/*
 * Joins a base URL and a path, preferring the base configured for the user type.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.configuration.settings.ApplicationSettings

import java.net.URL

import org.springframework.stereotype.Service

@Service
class LinkGeneratorService(private val applicationSettings: ApplicationSettings) {

    fun getLink(userType: UserType, baseUrl: String, path: String): String {
        val baseUrlFromSettings = userType.getBaseUrl(applicationSettings)
        val effectiveBaseUrl = if (baseUrlFromSettings.isEmpty()) {
            baseUrl
        } else {
            // Keeps only baseUrl's path: base 'B' and a baseUrl path of '/app' give 'B/app' before
            // path is appended.
            baseUrlFromSettings + URL(baseUrl).path
        }
        return effectiveBaseUrl + path
    }
}
