/*
 * A flat, read-only snapshot of an Order for list responses, copied from the entity at
 * construction and exposed as a HAL item with relation "order", or "orders" in collections. Each
 * field is private but marked @JsonProperty, so Jackson serializes it without getters. Links come
 * from ResourceSupport and are added by OrderSummaryResourceAssembler.
 */
package com.brarorex.barista.web.orders.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.cost.CostEstimate
import com.brarorex.barista.domain.jobfile.JobFile
import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.order.Payment
import com.brarorex.barista.domain.user.User
import com.brarorex.barista.web.orderstatuses.OrderStatusResource
import java.time.Instant
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "order", collectionRelation = "orders")
class OrderSummaryResource(entity: Order) : ResourceSupport() {

  @JsonProperty
  private val id: Long = entity.id

  @JsonProperty
  private val user: User = entity.user

  /**
   * The raw status is wrapped in its own resource instead of being exposed directly.
   */
  @JsonProperty
  private val status: OrderStatusResource = OrderStatusResource(entity.status)

  @JsonProperty
  private val submitted: Instant = entity.submitted

  @JsonProperty
  private val lastActivity: Instant = entity.lastActivity

  @JsonProperty
  private val title: String? = entity.title

  @JsonProperty
  private val payment: Payment = entity.payment

  @JsonProperty
  private val costEstimate: CostEstimate? = entity.costEstimate

  /**
   * Only the first job file is included, and the field is null when the order has none.
   */
  @JsonProperty
  private val jobFile: JobFile? = entity.jobFiles.firstOrNull()

  /**
   * When the product's name equals LEGACY_DELETED_PRODUCT, the name stored on the order itself is
   * shown; any other product name is used as it is.
   */
  @JsonProperty
  private val productName: String? =
      if (entity.product.name == "LEGACY_DELETED_PRODUCT") {
        entity.productName
      } else {
        entity.product.name
      }

  @JsonProperty
  private val productId = entity.product.id

  @JsonProperty
  private val due: Instant? = entity.due

  override fun toString(): String {
    return MoreObjects.toStringHelper(this)
        .add("id ", id)
        .add("user", user)
        .add("status", status)
        .add("submitted ", submitted)
        .add("lastActivity", lastActivity)
        .add("title ", title)
        .add("payment", payment)
        .add("costEstimate", costEstimate)
        .add("jobFile", jobFile)
        .add("productName", productName)
        .add("productId", productId)
        .add("due", due)
        .toString()
  }
}
