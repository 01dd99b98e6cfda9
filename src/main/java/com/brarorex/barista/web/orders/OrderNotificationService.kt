/*
 * Relays each OrdersUpdatedEvent published in the application context to STOMP subscribers of a
 * fixed topic, wrapping the event in OrdersUpdatedMessage first. The bean exists only when a
 * WebSocketConfiguration bean is present. Without one, nothing is sent to the topic.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.configuration.WebSocketConfiguration
import com.brarorex.barista.domain.order.events.OrdersUpdatedEvent
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean
import org.springframework.context.event.EventListener
import org.springframework.messaging.simp.SimpMessagingTemplate
import org.springframework.stereotype.Service

@Service
@ConditionalOnBean(WebSocketConfiguration::class)
open class OrderNotificationService(private val messagingTemplate: SimpMessagingTemplate) {

    /**
     * Clients must subscribe to exactly this destination to receive updates.
     */
    private val ordersUpdatedTopic = "/topic/orders.updated"

    @EventListener
    fun onOrdersUpdated(event: OrdersUpdatedEvent) {
        // Copying the event into the message limits the sent payload to the three fields the
        // message declares.
        val message = OrdersUpdatedMessage(event)
        messagingTemplate.convertAndSend(ordersUpdatedTopic, message)
    }
}
