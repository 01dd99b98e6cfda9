/*
 * Deletes an order together with its comments and notifications, but only while its status type is
 * still New; any other status raises OrderCannotBeDeleted.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.comment.CommentRepository
import com.brarorex.barista.domain.ordernotification.OrderNotificationRepository
import com.brarorex.barista.domain.orderstatus.OrderStatusType

import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class DeleteOrderService(private val orderRepository: OrderRepository,
                         private val commentRepository: CommentRepository,
                         private val orderNotificationRepository: OrderNotificationRepository) {

    @Transactional
    operator fun invoke(id: Long) {
        val order = orderRepository.findById(id).orElseThrow { OrderNotFound() }

        // The check is on the type, so any status row of type New qualifies.
        if (order.status.type != OrderStatusType.New) {
            throw OrderCannotBeDeleted()
        }

        // Dependent rows are deleted first, and the transaction rolls all three deletions back
        // together if one fails.
        commentRepository.deleteByOrderId(order.id)
        orderNotificationRepository.deleteByOrderId(order.id)
        orderRepository.delete(order)
    }

    class OrderNotFound : RuntimeException()
    class OrderCannotBeDeleted : RuntimeException("Only orders with status type '${OrderStatusType.New}' can be deleted.")
}
