/*
 * Lets an operator charge an order: the ChargeRequest names the order and the amount, and
 * ChargeOrderService charges the order's account on the print server and records it. Success gives
 * 200 with the charged order. An invalid request is 400, an unknown order 404, the print server's
 * refusal 422 with its error (code and message).
 */
package com.brarorex.barista.web.charging

import com.brarorex.barista.domain.order.ChargeOrderService
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.grumpyResponse
import com.brarorex.barista.web.orders.resources.OrderResourceAssembler
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RestController

@RestController
class ChargeController(private val service: ChargeOrderService,
                       private val assembler: OrderResourceAssembler) {

    @PreAuthorize("hasRole('OPERATOR')")
    @PostMapping("/api/charges", consumes = [MediaType.APPLICATION_JSON_VALUE], produces = [MediaType.APPLICATION_JSON_VALUE])
    operator fun invoke(@RequestBody request: ChargeRequest,
                        @AuthenticationPrincipal principal: BaristaPrincipal): ResponseEntity<Any> =
        try {
            ResponseEntity.ok(assembler.toResource(service(request, principal)))
        } catch (e: ChargeRequest.InvalidChargeRequest) {
            ResponseEntity.badRequest().body(grumpyResponse(e))
        } catch (e: ChargeOrderService.OrderNotFound) {
            ResponseEntity.notFound().build()
        } catch (e: ChargeOrderService.ChargeRefused) {
            ResponseEntity.unprocessableEntity().body(e.error ?: grumpyResponse(e))
        }
}
