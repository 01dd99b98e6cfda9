/*
 * Accepts a JSON POST to /api/orderNotifications/{id} carrying a new status. It passes the path id
 * and the parsed body to ChangeOrderNotificationStatusService, then replies with an empty 200.
 */
package com.brarorex.barista.web.ordernotifications

import com.brarorex.barista.domain.ordernotification.ChangeOrderNotificationStatusService
import com.brarorex.barista.domain.ordernotification.OrderNotification
import org.springframework.http.MediaType.APPLICATION_JSON_VALUE
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/orderNotifications"], consumes = [APPLICATION_JSON_VALUE])
class ChangeOrderNotificationStatusController(
        private val service: ChangeOrderNotificationStatusService
) {
    @PostMapping("/{id}")
    operator fun invoke(@PathVariable id: Long, @RequestBody request: Request): ResponseEntity<Any> {
        // Anything the service returns is ignored. An exception from it leaves the method before
        // the ok response is built.
        service(id, request)
        return ResponseEntity.ok().build()
    }

    /**
     * The body must give a status that parses as an OrderNotification.Status. The whole Request,
     * not just the status, goes to the service.
     */
    data class Request(val status: OrderNotification.Status)
}
