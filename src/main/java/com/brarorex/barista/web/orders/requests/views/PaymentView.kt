/*
 * Spring Data projection of an order's payment nested in OrderView: the charged amount.
 */
package com.brarorex.barista.web.orders.requests.views

import java.math.BigDecimal

interface PaymentView {
    /**
     * Null until the order is charged, although OrderViewPaymentResource takes it as non-null.
     */
    val amount: BigDecimal
}
