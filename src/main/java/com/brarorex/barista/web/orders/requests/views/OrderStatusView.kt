/*
 * Spring Data projection of an order's status nested in OrderView: its name and whether the
 * room's workflow no longer has it.
 */
package com.brarorex.barista.web.orders.requests.views

interface OrderStatusView {
    val name: String
    val deleted: Boolean
}
