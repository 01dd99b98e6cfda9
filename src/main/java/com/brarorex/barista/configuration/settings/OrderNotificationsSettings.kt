package com.brarorex.barista.configuration.settings

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.stereotype.Component

/** Configuration for order notifications. */
@Component
@ConfigurationProperties(prefix = "order-notifications")
class OrderNotificationsSettings(
    var limit: Int = 200,
    var rateLimitPeriod: java.time.Duration = java.time.Duration.ofSeconds(15)
)
