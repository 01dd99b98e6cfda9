/*
 * Records that something happened to an order and who caused it, then tells listeners that
 * notifications changed. The record is saved in the caller's transaction. Publishing the update
 * event is handed to afterCommit rather than done inline, so it waits on that transaction.
 */
package com.brarorex.barista.domain.ordernotification

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.user.User
import com.brarorex.barista.transaction.afterCommit
import com.brarorex.barista.web.events.OrderNotificationsUpdatedEvent
import org.springframework.context.ApplicationEventPublisher
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class CreateOrderNotificationService(private val repository: OrderNotificationRepository,
                                     private val applicationEventPublisher: ApplicationEventPublisher) {

    @Transactional
    operator fun invoke(type: OrderNotification.Type, order: Order, triggeredBy: User) {
        afterCommit{ applicationEventPublisher.publishEvent(OrderNotificationsUpdatedEvent()) }
        val orderNotification = OrderNotification(
                type = type,
                order = order,
                triggeredBy = triggeredBy,
                orderStatusChangedTo = order.status.takeIf { type == OrderNotification.Type.STATUS_CHANGED }?.name)
        repository.save(orderNotification)
    }
}
