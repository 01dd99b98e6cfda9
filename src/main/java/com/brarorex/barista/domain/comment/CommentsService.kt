/*
 * Returns an order's comments filtered by who is asking.
 */
package com.brarorex.barista.domain.comment

import com.brarorex.barista.domain.order.OrderRepository
import com.brarorex.barista.security.BaristaSecurityContext
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
open class CommentsService(

    private val commentRepository: CommentRepository,

    private val orderRepository: OrderRepository,

    private val securityContext: BaristaSecurityContext
) {

    @Transactional(readOnly = true)
    open fun findComments(orderId: Long): List<Comment> {
        // The order lookup comes first, so a missing order gives OrderNotFound even to a caller
        // who could not see it.
        val order = orderRepository.findById(orderId).orElseThrow { OrderNotFound() }
        // Operators see every comment, the order's own user sees only external ones, and anyone
        // else gets UnauthorizedAccess.
        return when {
            securityContext.user().isInRole("OPERATOR") ->
                commentRepository.find(orderId)
            order.user.id == securityContext.userId() ->
                commentRepository.findExternal(orderId)
            else ->
                throw UnauthorizedAccess()
        }
    }

    class OrderNotFound : RuntimeException()
    class UnauthorizedAccess : RuntimeException()
}
