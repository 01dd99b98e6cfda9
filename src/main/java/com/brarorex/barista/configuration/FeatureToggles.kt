/*
 * Binds the "feature-toggles" configuration prefix to switchable flags, with cost estimation on by
 * default.
 */
package com.brarorex.barista.configuration

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.stereotype.Component

@Component
@ConfigurationProperties(prefix = "feature-toggles")
data class FeatureToggles(
    var costEstimation: Boolean = true
)
