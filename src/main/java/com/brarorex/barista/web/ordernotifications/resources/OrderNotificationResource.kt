/*
 * Flattens an OrderNotification into a HATEOAS resource. Its JSON exposes selected fields plus any
 * links added by the assembler, and toString prints the same fields.
 */
package com.brarorex.barista.web.ordernotifications.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.ordernotification.OrderNotification
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

/**
 * Sets the JSON key names, so one item appears as orderNotification and a page lists them under
 * orderNotifications.
 */
@Relation(value = "orderNotification", collectionRelation = "orderNotifications")
class OrderNotificationResource(entity: OrderNotification) : ResourceSupport() {
    /**
     * Each value is read once at construction. Reassigning the entity's fields afterwards does not
     * change this resource.
     */
    @JsonProperty val id = entity.id
    /**
     * Only the order's id is copied, so the JSON never nests the order itself.
     */
    @JsonProperty val orderId = entity.order.id
    @JsonProperty val type = entity.type
    @JsonProperty val status = entity.status
    @JsonProperty val triggeredBy = entity.triggeredBy
    @JsonProperty val createdOn = entity.createdOn
    @JsonProperty val orderStatusChangedTo = entity.orderStatusChangedTo

    /**
     * Prints the copied fields but leaves out the links held by ResourceSupport.
     */
    override fun toString(): String =
        MoreObjects
            .toStringHelper(this)
            .add("id", id)
            .add("orderId", orderId)
            .add("type", type)
            .add("status", status)
            .add("triggeredBy", triggeredBy)
            .add("createdOn", createdOn)
            .add("orderStatusChangedTo", orderStatusChangedTo)
            .toString()
}
