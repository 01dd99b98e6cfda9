/*
 * Serves GET for a single order to any authenticated caller. The principal and id go to
 * OrderService, which either returns the order or throws. A returned order is converted by
 * OrderResourceAssembler and sent with 200. A missing order gives 404, and an order the principal
 * may not view gives 403. Both failures are logged at warn level with the exception.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.OrderService
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.orders.resources.OrderResourceAssembler
import mu.KotlinLogging
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/orders"], produces = [MediaType.APPLICATION_JSON_VALUE])
class OrderController(private val service: OrderService,
                      private val assembler: OrderResourceAssembler) {

    private val log = KotlinLogging.logger { }

    @GetMapping("/{id}")
    operator fun invoke(@PathVariable id: Long, @AuthenticationPrincipal principal: BaristaPrincipal): ResponseEntity<Any> {
        return try {
            // The arguments here are principal first, then id, which is the reverse of the other
            // order endpoints.
            val order = service.invoke(principal, id)
            ResponseEntity.ok(assembler.toResource(order))
        } catch (e: OrderService.OrderNotFound) {
            log.warn(e) { "Cannot process request." }
            ResponseEntity.notFound().build()
        } catch (e: OrderService.UnauthorizedAccess) {
            log.warn(e) { "Cannot process request." }
            // Because this code differs from the 404 above, a caller can tell an order it may not
            // view from one that was not found.
            ResponseEntity.status(HttpStatus.FORBIDDEN).build()
        }
    }
}
