/*
 * Carries the user id, timestamp and created flag of an orders-updated event as the payload sent
 * to websocket subscribers.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.events.OrdersUpdatedEvent

data class OrdersUpdatedMessage(
        val userId: Long,
        val timestamp: Long,
        val created: Boolean
) {
    constructor(event: OrdersUpdatedEvent) : this(event.userId, event.timestamp, event.created)
}
