/*
 * Lets an authenticated caller change an existing order by POSTing JSON to its id. The request and
 * principal go to ModifyOrderService, which returns the updated order. OrderResourceAssembler
 * turns that order into the 200 response body. Service exceptions map to 404 for an unknown order,
 * 400 for an invalid request and 403 when the principal may not make the change. No role check is
 * declared here, so who may modify an order is decided from the principal inside the service.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.ModifyOrderService
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.orders.requests.ModifyOrderRequest
import com.brarorex.barista.web.orders.resources.OrderResourceAssembler
import mu.KotlinLogging
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/orders"], consumes = [MediaType.APPLICATION_JSON_VALUE], produces = [MediaType.APPLICATION_JSON_VALUE])
class ModifyOrderController(private val service: ModifyOrderService,
                            private val assembler: OrderResourceAssembler) {

    private val log = KotlinLogging.logger { }

    /**
     * This shares the /api/orders prefix with the status endpoint, but "/{id}" and "/{id}/status"
     * are separate mappings, so a POST to the status path never lands here.
     */
    @PostMapping("/{id}")
    operator fun invoke(@PathVariable id: Long,
                        @RequestBody request: ModifyOrderRequest,
                        @AuthenticationPrincipal principal: BaristaPrincipal): ResponseEntity<Any> {
        return try {
            val order = service.invoke(id, request, principal)
            // The body is the assembled resource rather than the domain order, so changes to the
            // response shape belong in the assembler.
            ResponseEntity.ok(assembler.toResource(order))
        } catch (e: ModifyOrderService.OrderNotFound) {
            ResponseEntity.notFound().build()
        } catch (e: ModifyOrderService.InvalidRequest) {
            ResponseEntity.badRequest().build()
        } catch (e: ModifyOrderService.UnauthorizedOperation) {
            ResponseEntity.status(HttpStatus.FORBIDDEN).build()
        }
    }
}
