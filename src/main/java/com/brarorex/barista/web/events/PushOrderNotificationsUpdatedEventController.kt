/*
 * Listens for order-notifications-updated application events and pushes them to the
 * orderNotifications.updated WebSocket topic, throttled by the configured rate-limit period. The
 * bean is only created when a WebSocketConfiguration bean exists.
 */
package com.brarorex.barista.web.events

import com.brarorex.barista.configuration.WebSocketConfiguration
import com.brarorex.barista.configuration.settings.ApplicationSettings
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean
import org.springframework.context.event.EventListener
import org.springframework.messaging.simp.SimpMessagingTemplate
import org.springframework.stereotype.Controller

@Controller
@ConditionalOnBean(WebSocketConfiguration::class)
class PushOrderNotificationsUpdatedEventController(
    applicationSettings: ApplicationSettings,
    messagingTemplate: SimpMessagingTemplate
) {
    private val emitter = EventEmitter<OrderNotificationsUpdatedEvent>("orderNotifications.updated", messagingTemplate)
    /**
     * A burst of events within one period becomes a single push of the latest event.
     */
    private val limiter = EventRateLimiter(applicationSettings.orderNotifications.rateLimitPeriod, emitter::invoke)

    @EventListener
    operator fun invoke(event: OrderNotificationsUpdatedEvent) {
        limiter(event)
    }
}
