/*
 * An order status of a room's workflow as the API shows it, inside order resources: its id (what
 * a status change request names), name, type, whether it requires a charged order and whether the
 * workflow no longer has it. Values are copied at construction.
 */
package com.brarorex.barista.web.orderstatuses

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.orderstatus.OrderStatus
import com.brarorex.barista.domain.orderstatus.OrderStatusType
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "orderStatus", collectionRelation = "orderStatuses")
class OrderStatusResource(entity: OrderStatus) : ResourceSupport() {

  @JsonProperty
  private val id: Long = entity.id

  @JsonProperty
  private val name: String = entity.name

  @JsonProperty
  private val type: OrderStatusType = entity.type

  @JsonProperty
  private val charging: Boolean = entity.isCharging

  @JsonProperty
  private val deleted: Boolean = entity.isDeleted

  override fun toString(): String {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("name", name)
        .add("type", type)
        .add("charging", charging)
        .add("deleted", deleted)
        .toString()
  }
}
