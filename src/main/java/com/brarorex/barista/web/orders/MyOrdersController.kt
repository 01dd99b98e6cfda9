/*
 * Lists the caller's own orders in one room, GET /api/orders?roomId={roomId}, for any signed-in
 * user (operators too see only the orders placed for them). The orders are read as OrderView
 * projections, most recently updated status first, and turned into OrderViewSummaryResources whose
 * self links resolve to OrderController. An unknown room simply has no orders.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.OrderRepository
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.orders.resources.view.OrderViewSummaryResourceAssembler
import org.springframework.hateoas.Resources
import org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo
import org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/orders"], produces = [MediaType.APPLICATION_JSON_VALUE])
class MyOrdersController(private val repository: OrderRepository,
                         private val assembler: OrderViewSummaryResourceAssembler) {

    /**
     * principal.id is the local user id that orders reference, not the print server's id. The
     * self link repeats the roomId parameter.
     */
    @GetMapping(params = ["roomId"])
    fun myOrders(@RequestParam roomId: Long, @AuthenticationPrincipal principal: BaristaPrincipal): ResponseEntity<Any> {
        val orders = repository.findByUserIdAndRoomIdOrderByStatusUpdatedDesc(principal.id, roomId)
        val resources = Resources(assembler.toResources(orders),
                linkTo(methodOn(MyOrdersController::class.java).myOrders(roomId, principal)).withSelfRel())
        return ResponseEntity.ok(resources)
    }
}
