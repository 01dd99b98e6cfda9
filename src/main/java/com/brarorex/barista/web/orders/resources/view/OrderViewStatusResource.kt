/*
 * Carries a status view's name and deleted flag into the API as a HAL resource with relation
 * "orderStatus", or "orderStatuses" in collections. Both values are copied at construction, and
 * OrderViewSummaryResource nests one of these as its status field.
 */
package com.brarorex.barista.web.orders.resources.view

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.web.orders.requests.views.OrderStatusView
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "orderStatus", collectionRelation = "orderStatuses")
class OrderViewStatusResource(entity: OrderStatusView) : ResourceSupport() {

  @JsonProperty
  private val name: String = entity.name

  @JsonProperty
  private val deleted: Boolean = entity.deleted

  override fun toString(): String {
    return MoreObjects.toStringHelper(this)
        .add("name", name)
        .add("deleted", deleted)
        .toString()
  }
}
