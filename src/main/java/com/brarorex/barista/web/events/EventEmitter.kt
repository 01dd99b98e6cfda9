/*
 * Publishes events of one type to the broker destination /topic/ plus the given topic name,
 * logging each at trace level first.
 */
package com.brarorex.barista.web.events

import mu.KotlinLogging
import org.springframework.messaging.simp.SimpMessagingTemplate

class EventEmitter<in T>(
    topicName: String,
    private val messagingTemplate: SimpMessagingTemplate
) {
    private val log = KotlinLogging.logger {}
    private val destination = "/topic/$topicName"

    operator fun invoke(event: T) {
        log.trace { "Sending $event" }
        // The cast matches convertAndSend's Any parameter.
        messagingTemplate.convertAndSend(destination, event as Any)
    }
}
