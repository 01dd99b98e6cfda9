/*
 * Holds the relation name "order" as a constant for links.
 */
package com.brarorex.barista.web.ordernotifications.resources

object OrderNotificationLinks {
    const val REL_ORDER = "order"
}
