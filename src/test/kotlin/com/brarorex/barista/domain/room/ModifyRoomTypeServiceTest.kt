/*
 * Checks the service that changes a room's type. Going from a published type back to the sandbox
 * saves the room. Moving a published room to another published type throws RoomAlreadyPublished,
 * and an unknown id throws RoomNotFound. The room repository mock answers only for id 7.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import com.brarorex.barista.domain.product.ProductRepository
import com.brarorex.barista.integration.PapercutService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`

class ModifyRoomTypeServiceTest {

    private val rooms = mock(RoomRepository::class.java)
    private val products = mock(ProductRepository::class.java)
    private val statuses = mock(OrderStatusRepository::class.java)
    private val printServer = mock(PapercutService::class.java)
    private val service = ModifyRoomTypeService(rooms, products, statuses, printServer)

    /**
     * Registers the room as the repository's answer for id 7. Any other id gets the mock's default
     * null, which the service reports as RoomNotFound.
     */
    private fun room(type: Room.Type) = Room(RoomSubmitRequest("Room")).apply { updateType(type) }
        .also { `when`(rooms.find(7L)).thenReturn(it) }

    private fun request(type: Room.Type) = ModifyRoomTypeRequest(type)

    @Test
    fun `a room goes back to the sandbox without a licence`() {
        val room = room(Room.Type.PUBLISHED_FAB_LAB)
        service(7L, request(Room.Type.SANDBOX))
        assertEquals(Room.Type.SANDBOX, room.type)
        // The changed room must be saved through the repository.
        verify(rooms).save(room)
    }

    @Test(expected = ModifyRoomTypeService.RoomAlreadyPublished::class)
    fun `a published room cannot move to another published type`() {
        room(Room.Type.PUBLISHED_FAB_LAB)
        service(7L, request(Room.Type.PUBLISHED_PRINT_ROOM))
    }

    @Test(expected = ModifyRoomTypeService.RoomNotFound::class)
    fun `an unknown room is not found`() {
        service(8L, request(Room.Type.SANDBOX))
    }
}
