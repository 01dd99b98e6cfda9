/*
 * Spring Data projection of an order for the caller's own order list (OrderRepository's
 * findByUserIdAndRoomId...): only what OrderViewSummaryResource shows, with the status and the
 * payment as nested projections. It is Identifiable, so link builders slash it as its id.
 */
package com.brarorex.barista.web.orders.requests.views

import com.brarorex.barista.domain.product.Product
import java.time.Instant
import org.springframework.hateoas.Identifiable

interface OrderView : Identifiable<Long> {
    val status: OrderStatusView
    val lastActivity: Instant
    val title: String
    val payment: PaymentView
    val product: Product
    /**
     * Read only for orders of the LEGACY_DELETED_PRODUCT placeholder, which keep here the name of
     * the product they were ordered with.
     */
    val productName: String
}
