/*
 * Unchecked exception for an order status id that matches no stored status.
 */
package com.brarorex.barista.domain.orderstatus

class OrderStatusNotFoundException(id: Long) : RuntimeException("Order status not found with id = $id")
