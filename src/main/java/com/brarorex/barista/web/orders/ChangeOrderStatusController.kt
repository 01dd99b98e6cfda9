/*
 * Exposes an operator-only POST endpoint that hands an order id, a JSON status request and the
 * authenticated principal to ChangeOrderStatusService, then turns the outcome into an HTTP status
 * with an empty body. Success gives 200. Each failure the service signals by exception gets its
 * own 4xx code, so callers can tell the cases apart.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.ChangeOrderStatusService
import com.brarorex.barista.domain.order.InapplicableStatusException
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.orders.requests.ChangeOrderStatusRequest
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/orders"], consumes = [MediaType.APPLICATION_JSON_VALUE], produces = [MediaType.APPLICATION_JSON_VALUE])
class ChangeOrderStatusController(private val service: ChangeOrderStatusService) {

    /**
     * PreAuthorize is checked before the method body runs, so a caller without role OPERATOR never
     * reaches the service.
     */
    @PreAuthorize("hasRole('OPERATOR')")
    @PostMapping("/{id}/status")
    operator fun invoke(
            @PathVariable id: Long,
            @RequestBody request: ChangeOrderStatusRequest,
            @AuthenticationPrincipal principal: BaristaPrincipal
    ): ResponseEntity<Any> {
        // A missing order maps to 404, an unknown status to 400 and a status the order cannot take
        // to 422. Any other exception escapes this method unchanged.
        return try {
            service.invoke(id, request, principal)
            ResponseEntity.ok().build()
        } catch (e: ChangeOrderStatusService.OrderNotFound) {
            ResponseEntity.notFound().build()
        } catch (e: ChangeOrderStatusService.StatusNotFound) {
            ResponseEntity.badRequest().build()
        } catch (e: InapplicableStatusException) {
            ResponseEntity.unprocessableEntity().build()
        }
    }
}
