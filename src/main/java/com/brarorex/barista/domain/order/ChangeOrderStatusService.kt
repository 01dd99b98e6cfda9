/*
 * Moves an order to a requested status inside one transaction, saves it and then notifies. An
 * outward status-updated notification goes out only for selected transitions, using a link taken
 * from the current request mapping. A STATUS_CHANGED order notification is recorded on every call,
 * attributed to the calling user, or to null if that user no longer exists.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.ordernotification.CreateOrderNotificationService
import com.brarorex.barista.domain.ordernotification.OrderNotification
import com.brarorex.barista.domain.orderstatus.OrderStatusType
import com.brarorex.barista.domain.orderstatus.OrderStatusType.Completed
import com.brarorex.barista.domain.orderstatus.OrderStatusType.InProgress
import com.brarorex.barista.domain.orderstatus.OrderStatusType.New
import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import com.brarorex.barista.domain.user.UserRepository
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.orders.requests.ChangeOrderStatusRequest

import org.springframework.hateoas.mvc.BasicLinkBuilder
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class ChangeOrderStatusService(private val orderRepository: OrderRepository,
                               private val userRepository: UserRepository,
                               private val orderStatusRepository: OrderStatusRepository,
                               private val orderStatusUpdatedNotificationService: OrderStatusUpdatedNotificationService,
                               private val createOrderNotificationService: CreateOrderNotificationService) {

    @Transactional
    operator fun invoke(id: Long, request: ChangeOrderStatusRequest, principal: BaristaPrincipal): Order {
        val order = orderRepository.findById(id)
                .orElseThrow { OrderNotFound() }

        // Captured before changeStatus so that the transition is judged against the old type.
        val statusBefore = order.status
        // A missing status id fails before the order is modified.
        val status = orderStatusRepository.findById(request.id).orElseThrow { StatusNotFound() }
        order.changeStatus(status)
        orderRepository.save(order)

        if (shouldSendNotification(statusBefore.type, order.status.type)) {
            // linkToCurrentMapping builds the link from the request being served, so this needs an
            // active web request.
            orderStatusUpdatedNotificationService.statusUpdated(order, BasicLinkBuilder.linkToCurrentMapping().toString())
        }

        val triggeredByUser = userRepository.findById(principal.id).orElse(null)
        createOrderNotificationService(OrderNotification.Type.STATUS_CHANGED, order, triggeredByUser)

        return order
    }

    /**
     * New to InProgress and any change into Completed notify; for example, InProgress to Completed
     * sends, while Completed to Completed and InProgress to New do not.
     */
    private fun shouldSendNotification(before: OrderStatusType, after: OrderStatusType): Boolean {
        return when (after) {
            InProgress -> before == New
            Completed -> before != Completed
            else -> false
        }
    }

    class OrderNotFound : RuntimeException()
    class StatusNotFound : RuntimeException()
}
