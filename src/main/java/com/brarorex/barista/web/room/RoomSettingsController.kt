/*
 * Exposes operator-only GET endpoints that re-run the imports of order statuses, room details and
 * delivery options for a single room. Each handler first looks the room up by the path id. An
 * unknown id returns 404 and no import is attempted. Otherwise the import runs within the request
 * and an empty 200 is returned.
 */
package com.brarorex.barista.web.room

import com.brarorex.barista.domain.deliveryoption.DeliveryOptionsImporter
import com.brarorex.barista.domain.orderstatus.OrderStatusImporter
import com.brarorex.barista.domain.room.RoomDetailsRepository
import com.brarorex.barista.domain.room.RoomRepository
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/rooms/{roomId}/settings"], produces = ["application/json"])
class RoomSettingsController(private val roomRepository: RoomRepository,
                             private val orderStatusImporter: OrderStatusImporter,
                             private val roomDetailsRepository: RoomDetailsRepository,
                             private val deliveryOptionsImporter: DeliveryOptionsImporter) {

    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping("/orderStatuses/reload")
    fun reloadOrderStatuses(@PathVariable roomId: Long): ResponseEntity<Any> {
        // When find returns null the let block is skipped and the elvis yields 404; an exception
        // thrown by the importer is not caught here and leaves the handler.
        return roomRepository.find(roomId)?.let {
            orderStatusImporter.importFor(it)
            ResponseEntity.ok().build<Any>()
        } ?: ResponseEntity.notFound().build<Any>()
    }

    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping("/roomDetails/reload")
    fun reloadRoomDetails(@PathVariable roomId: Long): ResponseEntity<Any> {
        return roomRepository.find(roomId)?.let {
            roomDetailsRepository.importFor(it)
            ResponseEntity.ok().build<Any>()
        } ?: ResponseEntity.notFound().build<Any>()
    }

    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping("/deliveryOptions/reload")
    fun reloadDeliveryOptions(@PathVariable roomId: Long): ResponseEntity<Any> {
        return roomRepository.find(roomId)?.let {
            // Unlike the other two reloads, this importer takes the room's id rather than the room
            // object, so the lookup only serves to reject unknown ids with 404.
            deliveryOptionsImporter.importFor(it.id)
            ResponseEntity.ok().build<Any>()
        } ?: ResponseEntity.notFound().build<Any>()
    }

}
