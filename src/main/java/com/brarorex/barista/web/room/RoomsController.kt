/*
 * Serves the /api/rooms endpoints: a listing of rooms for the calling principal, plus
 * operator-only create, delete, rename and room-type change. Each mutating handler delegates to a
 * single domain service. The handler then turns that service's known exceptions into HTTP
 * statuses, mostly with a grumpyResponse body. Exceptions a handler does not catch propagate out
 * of it.
 */
package com.brarorex.barista.web.room

import com.brarorex.barista.domain.room.InvalidRoomException
import com.brarorex.barista.domain.room.ModifyRoomTypeRequest
import com.brarorex.barista.domain.room.ModifyRoomTypeService
import com.brarorex.barista.domain.room.RoomDeleteException
import com.brarorex.barista.domain.room.RoomDeleteService
import com.brarorex.barista.domain.room.RoomNameUpdateRequest
import com.brarorex.barista.domain.room.RoomNotFoundException
import com.brarorex.barista.domain.room.RoomSubmitRequest
import com.brarorex.barista.domain.room.RoomSubmitService
import com.brarorex.barista.domain.room.RoomUpdateNameService
import com.brarorex.barista.domain.room.RoomsOverviewService
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.GrumpyReason
import com.brarorex.barista.web.grumpyResponse
import com.brarorex.barista.web.room.resources.RoomResourceAssembler
import mu.KotlinLogging
import org.springframework.hateoas.Resources
import org.springframework.hateoas.mvc.ControllerLinkBuilder
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(produces = ["application/json"], value = ["/api/rooms"])
class RoomsController(private val roomsOverviewService: RoomsOverviewService,
                      private val roomSubmitService: RoomSubmitService,
                      private val roomDeleteService: RoomDeleteService,
                      private val roomUpdateNameService: RoomUpdateNameService,
                      private val modifyRoomTypeService: ModifyRoomTypeService) {

    /**
     * Used only when a delete fails unexpectedly.
     */
    private val log = KotlinLogging.logger {}

    /**
     * Carries no role check of its own; the principal goes to roomsOverviewService, and the
     * assembler turns the returned overview into resources wrapped in a Resources collection.
     */
    @GetMapping
    fun publishedRooms(@AuthenticationPrincipal principal: BaristaPrincipal,
                       resourceAssembler: RoomResourceAssembler): ResponseEntity<Any> {
        val overview = resourceAssembler.toResources(roomsOverviewService.roomsOverview(principal))
        return ResponseEntity.ok<Any>(Resources(overview))
    }

    @PostMapping
    @PreAuthorize("hasRole('OPERATOR')")
    fun submit(@RequestBody request: RoomSubmitRequest): ResponseEntity<Any> {
        return try {
            val room = roomSubmitService.process(request)
            // Answers 201 with a Location header built from this controller's /api/rooms mapping
            // plus the new id, so a room with id 42 yields a URI ending in /api/rooms/42; no body
            // is sent.
            ResponseEntity.created(ControllerLinkBuilder.linkTo(this::class.java).slash(room.id).toUri()).build<Any>()
        } catch (e: InvalidRoomException) {
            // Here an invalid room gives a bare 400 with no grumpy body, unlike the rename and
            // type handlers.
            ResponseEntity.badRequest().build<Any>()
        }
    }

    @DeleteMapping(value = ["/{id}"])
    @PreAuthorize("hasRole('OPERATOR')")
    fun delete(@PathVariable id: Long): ResponseEntity<Any> {
        return try {
            roomDeleteService.process(id)
            ResponseEntity.ok().build<Any>()
        } catch (e: RoomNotFoundException) {
            // A missing room is a client error, so it gets 404 and is not logged.
            ResponseEntity.status(HttpStatus.NOT_FOUND).body(grumpyResponse(e))
        } catch (e: RoomDeleteException) {
            // Any other delete failure is logged with its cause and reported as 500.
            log.error(e) { "Cannot delete room with id $id." }
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(grumpyResponse(e))
        }
    }

    @PostMapping(value = ["/{id}/name"])
    @PreAuthorize("hasRole('OPERATOR')")
    fun updateName(@PathVariable id: Long, @RequestBody request: RoomNameUpdateRequest): ResponseEntity<Any> {
        return try {
            roomUpdateNameService.updateName(id, request)
            ResponseEntity.ok().build()
        } catch (e: InvalidRoomException) {
            ResponseEntity.status(HttpStatus.BAD_REQUEST).body(grumpyResponse(e))
        } catch (e: RoomNotFoundException) {
            ResponseEntity.status(HttpStatus.NOT_FOUND).body(grumpyResponse(e))
        }
    }

    @PostMapping(value = ["/{id}/type"])
    @PreAuthorize("hasRole('OPERATOR')")
    fun modifyRoomType(@PathVariable id: Long, @RequestBody request: ModifyRoomTypeRequest): ResponseEntity<Any> {
        return try {
            // The service is called as a function, so ModifyRoomTypeService must declare an invoke
            // operator.
            modifyRoomTypeService(id, request)
            ResponseEntity.ok().build()
        } catch (e: InvalidRoomException) {
            ResponseEntity.status(HttpStatus.BAD_REQUEST).body(grumpyResponse(e))
        } catch (e: ModifyRoomTypeService.RoomNotFound) {
            ResponseEntity.status(HttpStatus.NOT_FOUND).body(grumpyResponse(e))
        } catch (e: ModifyRoomTypeService.RoomAlreadyPublished) {
            // Each business-rule refusal maps to 422 with a fixed GrumpyReason rather than a body
            // derived from the exception, so the four cases differ only in the reason sent.
            ResponseEntity.unprocessableEntity().body(grumpyResponse(GrumpyReason.ROOM_ALREADY_PUBLISHED))
        } catch (e: ModifyRoomTypeService.RoomLimitReached) {
            ResponseEntity.unprocessableEntity().body(grumpyResponse(GrumpyReason.PUBLISHED_ROOMS_LIMIT_REACHED))
        } catch (e: ModifyRoomTypeService.MiniRoomProductsLimitExceeded) {
            ResponseEntity.unprocessableEntity().body(grumpyResponse(GrumpyReason.MINI_ROOM_PRODUCTS_LIMIT_EXCEEDED))
        } catch (e: ModifyRoomTypeService.MiniRoomWorkflowLimitExceeded) {
            ResponseEntity.unprocessableEntity().body(grumpyResponse(GrumpyReason.MINI_ROOM_WORKFLOW_LIMIT_EXCEEDED))
        }
    }

}
