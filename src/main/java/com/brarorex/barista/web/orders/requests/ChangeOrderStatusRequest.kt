/*
 * Body of a status change: the id of the order status (of the order's room workflow) the order
 * moves to.
 */
package com.brarorex.barista.web.orders.requests

data class ChangeOrderStatusRequest(val id: Long)
