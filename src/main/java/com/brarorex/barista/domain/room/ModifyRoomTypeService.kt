/*
 * Changes a room's type after checking a set of rules. It refuses to move a room between two
 * published types. It checks the licensed room count for the target type and, for mini rooms, the
 * room's product and workflow counts. Only when every check passes is the type changed and the
 * room saved. Each refusal is a distinct nested exception, so callers can tell which rule failed.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import com.brarorex.barista.domain.product.ProductRepository
import com.brarorex.barista.integration.PapercutService
import org.springframework.stereotype.Service

@Service
class ModifyRoomTypeService(private val roomRepository: RoomRepository,
                            private val productRepository: ProductRepository,
                            private val orderStatusRepository: OrderStatusRepository,
                            private val papercutService: PapercutService) {

    /**
     * Throws RoomNotFound for an unknown id. Otherwise the checks run in order and the first
     * failing one throws, so nothing is saved.
     */
    operator fun invoke(id: Long, request: ModifyRoomTypeRequest) {
        val room = this.roomRepository.find(id)
        if (room != null) {
            // A sandbox room may take any type, and a published room may go back to SANDBOX. Two
            // published types, such as PUBLISHED_FAB_LAB to PUBLISHED_PRINT_ROOM, are refused.
            if (request.type != Room.Type.SANDBOX && room.type != Room.Type.SANDBOX) {
                throw RoomAlreadyPublished()
            } else {
                this.checkRoomsLimit(request.type)
                // Mini rooms have extra caps on products and workflow states. These are checked
                // only when moving into that type.
                if (request.type === Room.Type.PUBLISHED_MINI_ROOM) {
                    this.checkProductsLimit(room)
                    this.checkWorkflowLimit(room)
                }

                // Sets lastPublishedOn when leaving SANDBOX, and the save then persists both
                // fields.
                room.updateType(request.type)
                this.roomRepository.save(room)
            }
        } else {
            throw RoomNotFound()
        }
    }

    /**
     * Counts the rooms already holding the target type and compares that count with the licence
     * figure for it.
     */
    private fun checkRoomsLimit(type: Room.Type) {
        val rooms = roomRepository.find(type)
        val license = papercutService.license()

        // The when has no else, so a new Type value must get a branch here before this compiles.
        val limitReached: Boolean = when(type) {
            Room.Type.SANDBOX -> false
            // With license.rooms = 3 and three print rooms already present, 3 >= 3 holds and the
            // change is refused.
            Room.Type.PUBLISHED_PRINT_ROOM -> rooms.size >= license.rooms
            Room.Type.PUBLISHED_FAB_LAB -> rooms.size >= license.fabLabs
            Room.Type.PUBLISHED_MINI_ROOM -> rooms.size >= license.miniRooms
        }

        if (limitReached) {
            throw RoomLimitReached()
        }
    }

    private fun checkWorkflowLimit(room: Room) {
        // More than 3 non-deleted order statuses is refused, so at most 3 are allowed.
        if (orderStatusRepository.countNonDeleted(room) > 3) {
            throw MiniRoomWorkflowLimitExceeded()
        }
    }

    private fun checkProductsLimit(room: Room) {
        // More than 5 non-deleted products is refused, so a mini room keeps at most 5.
        if (productRepository.countNonDeleted(room) > 5) {
            throw MiniRoomProductsLimitExceeded()
        }
    }

    class RoomNotFound : RuntimeException()
    class RoomAlreadyPublished : RuntimeException()
    class RoomLimitReached : RuntimeException()
    class MiniRoomProductsLimitExceeded : RuntimeException()
    class MiniRoomWorkflowLimitExceeded : RuntimeException()
}
