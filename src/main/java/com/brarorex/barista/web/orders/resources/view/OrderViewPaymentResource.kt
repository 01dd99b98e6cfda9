/*
 * Exposes only the payment amount of a PaymentView as a HAL resource, copied at construction. It
 * is nested inside OrderViewSummaryResource.
 */
package com.brarorex.barista.web.orders.resources.view

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.web.orders.requests.views.PaymentView
import java.math.BigDecimal
import org.springframework.hateoas.ResourceSupport

class OrderViewPaymentResource(entity: PaymentView) : ResourceSupport() {

  @JsonProperty
  private val amount: BigDecimal = entity.amount

  override fun toString(): String {
    return MoreObjects.toStringHelper(this)
        .add("amount", amount)
        .toString()
  }
}
