/*
 * Reads back what the room's configuration files imported: its workflow statuses (deleted ones
 * last, flagged), its delivery options, its details as HTML, and the import log of the three files.
 * An unknown or deleted room answers 404.
 */
package com.brarorex.barista.web.room

import com.brarorex.barista.domain.deliveryoption.DeliveryOptionRepository
import com.brarorex.barista.domain.deliveryoption.DeliveryOptionsImporter
import com.brarorex.barista.domain.orderstatus.OrderStatusImporter
import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomDetailsRepository
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.web.orderstatuses.OrderStatusResource
import org.springframework.hateoas.Resources
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * Every endpoint goes through withRoom, so each one answers 404 before touching its repository
 * when the room is not found. The class-level produces is JSON, and details overrides it with
 * HTML.
 */
@RestController
@RequestMapping(path = ["/api/rooms/{roomId}"], produces = ["application/json"])
class RoomConfigurationController(private val roomRepository: RoomRepository,
                                  private val orderStatusRepository: OrderStatusRepository,
                                  private val deliveryOptionRepository: DeliveryOptionRepository,
                                  private val roomDetailsRepository: RoomDetailsRepository,
                                  private val orderStatusImporter: OrderStatusImporter,
                                  private val deliveryOptionsImporter: DeliveryOptionsImporter) {

    @GetMapping("/orderStatuses")
    fun orderStatuses(@PathVariable roomId: Long): ResponseEntity<Any> = withRoom(roomId) {
        // Each status is copied into an OrderStatusResource and wrapped in Resources. The map
        // keeps the order that findByRoom returns, so any ordering of deleted statuses comes from
        // there.
        ResponseEntity.ok(Resources(orderStatusRepository.findByRoom(it.id).map { status -> OrderStatusResource(status) }))
    }

    @GetMapping("/deliveryOptions")
    fun deliveryOptions(@PathVariable roomId: Long): ResponseEntity<Any> = withRoom(roomId) {
        // The delivery options are returned exactly as the repository gives them, with no resource
        // wrapper.
        ResponseEntity.ok(deliveryOptionRepository.find(it.id))
    }

    @GetMapping("/details", produces = [MediaType.TEXT_HTML_VALUE])
    fun details(@PathVariable roomId: Long): ResponseEntity<Any> = withRoom(roomId) {
        // A found room without details answers 200 with an empty body rather than 404.
        ResponseEntity.ok(roomDetailsRepository.find(it.id) ?: "")
    }

    /**
     * Only this endpoint carries a role check. The other three are open to any caller that gets
     * past the security configuration.
     */
    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping("/settings")
    fun importLog(@PathVariable roomId: Long): ResponseEntity<Any> = withRoom(roomId) {
        // listOfNotNull drops each importer that has no log for the room. The body is a list of
        // zero to three entries, in the order order statuses, delivery options, details.
        ResponseEntity.ok(listOfNotNull(orderStatusImporter.importLog(it.id),
            deliveryOptionsImporter.importLog(it.id), roomDetailsRepository.importLog(it.id)))
    }

    /**
     * The response function runs only when find gives a Room. A null result skips it and builds
     * the 404.
     */
    private fun withRoom(roomId: Long, response: (Room) -> ResponseEntity<Any>): ResponseEntity<Any> =
        roomRepository.find(roomId)?.let(response) ?: ResponseEntity.notFound().build()
}
