/*
 * A room's orders: customers and operators submit them (an operator may submit for another user),
 * and operators list them with the keyword, status, product and date-range filters, a page at a
 * time, as order summaries. Each refusal of SubmitOrderService has its own status.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.InvalidDateRangeException
import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.order.OrdersService
import com.brarorex.barista.domain.order.SandboxOrdersLimitReachedException
import com.brarorex.barista.domain.order.SubmitOrderService
import com.brarorex.barista.domain.orderstatus.OrderStatusNotFoundException
import com.brarorex.barista.domain.product.ProductNotFoundException
import com.brarorex.barista.domain.room.RoomNotFoundException
import com.brarorex.barista.domain.user.UserNotFoundException
import com.brarorex.barista.domain.user.UserServiceException
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.grumpyResponse
import com.brarorex.barista.web.orders.requests.OrdersFilterRequest
import com.brarorex.barista.web.orders.requests.SubmitOrderRequest
import com.brarorex.barista.web.orders.resources.OrderResourceAssembler
import com.brarorex.barista.web.orders.resources.OrderSummaryResourceAssembler
import mu.KotlinLogging
import org.springframework.data.domain.Pageable
import org.springframework.data.web.PagedResourcesAssembler
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import java.net.URI

/**
 * Both handlers take roomId from the path and catch only the exceptions they list; any other
 * exception leaves the handler and goes to Spring's error handling.
 */
@RestController
@RequestMapping(path = ["/api/rooms/{roomId}/orders"], produces = ["application/json"])
class RoomOrdersController(private val submitOrderService: SubmitOrderService,
                           private val ordersService: OrdersService,
                           private val orderAssembler: OrderResourceAssembler,
                           private val summaryAssembler: OrderSummaryResourceAssembler,
                           private val pagedAssembler: PagedResourcesAssembler<Order>) {

    private val log = KotlinLogging.logger { }

    @PostMapping
    fun submit(@PathVariable roomId: Long,
               @RequestBody request: SubmitOrderRequest,
               @AuthenticationPrincipal principal: BaristaPrincipal): ResponseEntity<Any> =
        try {
            // The service is called as a function, and the saved order is turned into a resource
            // before the response is built, so its self link is available.
            val resource = orderAssembler.toResource(submitOrderService(roomId, request, principal))
            // The same resource is both the body of the 201 and, through its self link's href, the
            // Location header.
            ResponseEntity.created(URI.create(resource.getId().href)).body(resource)
        } catch (e: SubmitOrderService.UnauthorizedOperation) {
            // A refused operation gives 403 with an empty body.
            ResponseEntity.status(HttpStatus.FORBIDDEN).build()
        } catch (e: RoomNotFoundException) {
            // Only the unknown room answers without a body; every other refusal below carries a
            // grumpyResponse with the reason.
            ResponseEntity.notFound().build()
        } catch (e: ProductNotFoundException) {
            // The room exists but the product does not, so the request is well formed yet
            // unusable: 422.
            ResponseEntity.unprocessableEntity().body(grumpyResponse(e))
        } catch (e: SandboxOrdersLimitReachedException) {
            // A reached sandbox limit depends on the room's state rather than on the request,
            // hence 409.
            ResponseEntity.status(HttpStatus.CONFLICT).body(grumpyResponse(e))
        } catch (e: InvalidOrderException) {
            ResponseEntity.badRequest().body(grumpyResponse(e))
        } catch (e: UserNotFoundException) {
            // An unknown user, e.g. the customer named by userId, gives 400.
            ResponseEntity.badRequest().body(grumpyResponse(e))
        } catch (e: UserServiceException) {
            // This is the only refusal that is logged, with its stack trace, because a 502 reports
            // a failed call to another service rather than a bad request.
            log.warn(e) { "Cannot submit an order." }
            ResponseEntity.status(HttpStatus.BAD_GATEWAY).body(grumpyResponse(e))
        }

    /**
     * The filter is bound from query parameters, not from a body, and pageable from the page, size
     * and sort parameters.
     */
    @GetMapping
    @PreAuthorize("hasRole('OPERATOR')")
    fun orders(@PathVariable roomId: Long, filter: OrdersFilterRequest, pageable: Pageable): ResponseEntity<Any> =
        try {
            // The date range passed on is null unless a dateRangeField and at least one bound were
            // sent.
            val page = ordersService.process(roomId, filter.keyword, filter.statusId, filter.productId,
                filter.orderDateRangeFilter, pageable)
            // The page becomes PagedResources with page metadata and navigation links, and each
            // Order in it is converted by summaryAssembler.
            ResponseEntity.ok(pagedAssembler.toResource(page, summaryAssembler))
        } catch (e: OrderStatusNotFoundException) {
            // A statusId that names no status gives 400.
            ResponseEntity.badRequest().body(grumpyResponse(e))
        } catch (e: InvalidDateRangeException) {
            // A date range that the service refuses also gives 400.
            ResponseEntity.badRequest().body(grumpyResponse(e))
        }
}
