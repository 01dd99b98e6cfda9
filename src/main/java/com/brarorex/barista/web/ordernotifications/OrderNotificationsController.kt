/*
 * Lists a room's order notifications as a paged HATEOAS JSON response, optionally filtered by
 * status. The service yields a page. PagedResourcesAssembler then wraps it with paging metadata
 * and links, using OrderNotificationResourceAssembler to turn each entity into a resource.
 */
package com.brarorex.barista.web.ordernotifications

import com.brarorex.barista.domain.ordernotification.OrderNotification
import com.brarorex.barista.domain.ordernotification.OrderNotificationsService
import com.brarorex.barista.web.ordernotifications.resources.OrderNotificationResourceAssembler
import org.springframework.data.web.PagedResourcesAssembler
import org.springframework.http.MediaType.APPLICATION_JSON_VALUE
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/rooms/{roomId}/orderNotifications"], produces = [APPLICATION_JSON_VALUE])
class OrderNotificationsController(
    private val service: OrderNotificationsService
) {
    @GetMapping
    operator fun invoke(
        @PathVariable roomId: Long,
        @RequestParam status: OrderNotification.Status?,
        resourceAssembler: OrderNotificationResourceAssembler,
        pagedResourceAssembler: PagedResourcesAssembler<OrderNotification>
    ): ResponseEntity<Any> {
        // The status decides which service overload runs. For example, a request with no status
        // calls service(roomId), and one with a status also passes that status.
        val page = if (status == null) service(roomId) else service(roomId, status)
        // Each entity in the page goes through resourceAssembler. The result carries the page's
        // size, number and total counts alongside navigation links.
        val resources = pagedResourceAssembler.toResource(page, resourceAssembler)
        return ResponseEntity.ok(resources)
    }
}
