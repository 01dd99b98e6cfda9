/*
 * Carries which user's orders changed, whether by creation, and when.
 */
package com.brarorex.barista.domain.order.events

data class OrdersUpdatedEvent(val userId: Long, val created: Boolean, val timestamp: Long = System.currentTimeMillis())
