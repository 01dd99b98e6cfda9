/*
 * Converts OrderNotification entities into OrderNotificationResource objects. Each one gets a self
 * link built from ChangeOrderNotificationStatusController's mapping, for example
 * /api/orderNotifications/7 for id 7.
 */
package com.brarorex.barista.web.ordernotifications.resources

import com.brarorex.barista.domain.ordernotification.OrderNotification
import com.brarorex.barista.web.ordernotifications.ChangeOrderNotificationStatusController
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport

class OrderNotificationResourceAssembler : IdentifiableResourceAssemblerSupport<OrderNotification, OrderNotificationResource>(
    ChangeOrderNotificationStatusController::class.java,
    OrderNotificationResource::class.java
) {
    /**
     * This override is required because the resource has no no-argument constructor for the base
     * class to call.
     */
    override fun instantiateResource(entity: OrderNotification): OrderNotificationResource =
        OrderNotificationResource(entity)

    /**
     * createResource calls instantiateResource, then adds the self link from the entity's id.
     */
    override fun toResource(entity: OrderNotification): OrderNotificationResource =
        createResource(entity)
}
