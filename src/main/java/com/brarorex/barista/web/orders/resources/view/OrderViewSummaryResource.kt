/*
 * A summary of an OrderView for list responses. It is built from a view projection rather than the
 * Order entity, so it has fewer fields than OrderSummaryResource: no user, submitted time, job
 * file, cost estimate, product id or due date. Status and payment are wrapped in their own
 * resources at construction.
 */
package com.brarorex.barista.web.orders.resources.view

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.web.orders.requests.views.OrderView
import java.time.Instant
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "order", collectionRelation = "orders")
class OrderViewSummaryResource(entity: OrderView) : ResourceSupport() {

  @JsonProperty
  private val id: Long = entity.id

  @JsonProperty
  private val status: OrderViewStatusResource = OrderViewStatusResource(entity.status)

  @JsonProperty
  private val lastActivity: Instant = entity.lastActivity

  @JsonProperty
  private val title: String? = entity.title

  @JsonProperty
  private val payment: OrderViewPaymentResource = OrderViewPaymentResource(entity.payment)

  /**
   * This uses the same fallback as OrderSummaryResource: the order's own productName replaces a
   * product named LEGACY_DELETED_PRODUCT.
   */
  @JsonProperty
  private val productName: String =
      if (entity.product.name == "LEGACY_DELETED_PRODUCT") {
        entity.productName
      } else {
        entity.product.name
      }

  override fun toString(): String {
    return MoreObjects.toStringHelper(this)
        .add("id ", id)
        .add("status", status)
        .add("lastActivity", lastActivity)
        .add("payment", payment)
        .add("title ", title)
        .add("productName", productName)
        .toString()
  }
}
