/*
 * Accepts a JSON POST to /api/rooms/{roomId}/orderNotifications carrying a status. It passes the
 * room id and the body to ChangeOrderNotificationsStatusService, then answers with an empty 200.
 */
package com.brarorex.barista.web.ordernotifications

import com.brarorex.barista.domain.ordernotification.ChangeOrderNotificationsStatusService
import com.brarorex.barista.domain.ordernotification.OrderNotification
import org.springframework.http.MediaType.APPLICATION_JSON_VALUE
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/rooms/{roomId}/orderNotifications"], consumes = [APPLICATION_JSON_VALUE])
class ChangeOrderNotificationsStatusController(
    private val service: ChangeOrderNotificationsStatusService
) {
    @PostMapping
    operator fun invoke(@PathVariable roomId: Long, @RequestBody request: Request): ResponseEntity<Any> {
        // The id given here is the room id from the path, not a notification id. What gets changed
        // for that room is up to the service.
        service(roomId, request)
        return ResponseEntity.ok().build()
    }

    /**
     * This is a separate type from the single-notification controller's Request. The two are not
     * interchangeable even though both hold only a status.
     */
    data class Request(val status: OrderNotification.Status)
}
