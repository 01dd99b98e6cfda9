/*
 * Signals an order notifications change and records when it was created.
 */
package com.brarorex.barista.web.events

import java.time.Instant

data class OrderNotificationsUpdatedEvent(val createdOn: Instant = Instant.now())
