/*
 * Maps each user type to a function that derives that type's base URL from the application
 * settings.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.configuration.settings.ApplicationSettings
import java.util.Optional

enum class UserType(val getBaseUrl: (ApplicationSettings) -> String) {
    /**
     * A null customer server address becomes an empty string; any other address is trimmed of
     * surrounding whitespace.
     */
    CUSTOMER({ settings ->
        Optional.ofNullable(settings.emailNotification.serverAddress.customer)
                .map { it.trim() }
                .orElse("")
    })
}
