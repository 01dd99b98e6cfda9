/*
 * Handles DELETE of an order, for operators only. The id is passed to DeleteOrderService, and a
 * 200 with no body means the call returned normally. Failures are logged at warn level with the
 * exception and become 404 for an unknown order or 422 for an order the service refuses to delete.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.DeleteOrderService
import com.brarorex.barista.web.grumpyResponse
import mu.KotlinLogging
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/orders"], produces = [MediaType.APPLICATION_JSON_VALUE])
class DeleteOrderController(private val service: DeleteOrderService) {

    private val log = KotlinLogging.logger { }

    @DeleteMapping("/{id}")
    @PreAuthorize("hasRole('OPERATOR')")
    operator fun invoke(@PathVariable id: Long): ResponseEntity<Any> {
        return try {
            service.invoke(id)
            ResponseEntity.ok().build()
        } catch (e: DeleteOrderService.OrderNotFound) {
            log.warn(e) { "Cannot process request." }
            ResponseEntity.notFound().build()
        } catch (e: DeleteOrderService.OrderCannotBeDeleted) {
            log.warn(e) { "Cannot process request." }
            // Only this failure carries a body, built by grumpyResponse from the exception. The
            // 404 response stays empty.
            ResponseEntity.unprocessableEntity()
                    .body(grumpyResponse(e))
        }
    }
}
