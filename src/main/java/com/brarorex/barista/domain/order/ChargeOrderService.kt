/*
 * Charges an order on the print server and records the charge on it, inside one transaction. The
 * request is validated first; the order is locked so that two charges of one order wait for each
 * other. The account is the shared account the order names, otherwise its user's personal account,
 * and the amount the request's total. Only a successful charge is recorded; the print server's
 * refusal comes back as ChargeRefused with its error and leaves the order uncharged.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.user.UserRepository
import com.brarorex.barista.integration.PapercutChargeRequest
import com.brarorex.barista.integration.PapercutService
import com.brarorex.barista.integration.domain.AccountType
import com.brarorex.barista.integration.domain.PapercutError
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.charging.ChargeRequest
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class ChargeOrderService(private val orderRepository: OrderRepository,
                         private val userRepository: UserRepository,
                         private val papercutService: PapercutService) {

    @Transactional
    operator fun invoke(request: ChargeRequest, principal: BaristaPrincipal): Order {
        request.validate()
        val order = orderRepository.findOneForUpdate(request.orderId) ?: throw OrderNotFound()

        val shared = order.payment.account?.takeIf { it.type == AccountType.SHARED }
        val response = papercutService.charge(PapercutChargeRequest(
                userId = order.user.externalId,
                accountType = shared?.type ?: AccountType.PERSONAL,
                accountId = shared?.externalId ?: order.user.externalId,
                amount = request.totalAmount,
                comment = "Order ${order.id}: ${order.title}"))
        if (response?.success != true) throw ChargeRefused(response?.error)

        order.charge(request.amount, request.adjustment, request.adjustmentReason, userRepository.getOne(principal.id))
        return orderRepository.save(order)
    }

    class OrderNotFound : RuntimeException()
    class ChargeRefused(val error: PapercutError?) : RuntimeException(error?.message)
}
