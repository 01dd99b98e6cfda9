/*
 * Turns on STOMP messaging over WebSocket: clients connect at /ws and subscribe to destinations
 * under /topic, which an in-memory simple broker serves. The SimpMessagingTemplate it provides is
 * what OrderNotificationService and PushOrderNotificationsUpdatedEventController push through;
 * both exist only while this configuration does.
 */
package com.brarorex.barista.configuration

import org.springframework.context.annotation.Configuration
import org.springframework.messaging.simp.config.MessageBrokerRegistry
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker
import org.springframework.web.socket.config.annotation.StompEndpointRegistry
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer

@Configuration
@EnableWebSocketMessageBroker
class WebSocketConfiguration : WebSocketMessageBrokerConfigurer {

    /**
     * Plain WebSocket handshake, same origin only (the Spring default).
     */
    override fun registerStompEndpoints(registry: StompEndpointRegistry) {
        registry.addEndpoint("/ws")
    }

    /**
     * The program only pushes (to /topic/orders.updated and /topic/orderNotifications.updated);
     * messages clients send to /app have no handlers.
     */
    override fun configureMessageBroker(registry: MessageBrokerRegistry) {
        registry.enableSimpleBroker("/topic")
        registry.setApplicationDestinationPrefixes("/app")
    }
}
