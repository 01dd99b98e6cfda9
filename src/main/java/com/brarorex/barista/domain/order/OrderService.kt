/*
 * Finds one order for the signed-in user: operators may see any order, everyone else only their
 * own. A missing order and a refused one are told apart by the nested exception types.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.security.BaristaPrincipal
import mu.KotlinLogging
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class OrderService(private val orderRepository: OrderRepository) {

    private val log = KotlinLogging.logger {}

    @Transactional(readOnly = true)
    operator fun invoke(principal: BaristaPrincipal, id: Long): Order {
        val order = orderRepository.findById(id).orElseThrow { OrderNotFound(id) }
        if (principal.isNotInRole("OPERATOR") && order.user.id != principal.id) {
            log.warn { "Access to order $id refused to $principal" }
            throw UnauthorizedAccess(id)
        }
        return order
    }

    class OrderNotFound(id: Long) : RuntimeException("Order not found with id = $id")
    class UnauthorizedAccess(id: Long) : RuntimeException("Access to order with id = $id is not allowed")
}
