package com.brarorex.barista.domain.room

import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import com.brarorex.barista.domain.product.ProductRepository
import com.brarorex.barista.integration.PapercutService
import com.brarorex.barista.integration.domain.License
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mockito.Mockito.mock
import org.mockito.Mockito.never
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`

class ModifyRoomTypeServiceTest {

    private val rooms = mock(RoomRepository::class.java)
    private val products = mock(ProductRepository::class.java)
    private val statuses = mock(OrderStatusRepository::class.java)
    private val printServer = mock(PapercutService::class.java)
    private val service = ModifyRoomTypeService(rooms, products, statuses, printServer)

    private fun room(type: Room.Type) = Room(RoomSubmitRequest("Room")).apply { updateType(type) }
        .also { `when`(rooms.find(7L)).thenReturn(it) }

    private fun request(type: Room.Type) = ModifyRoomTypeRequest(type)

    @Test
    fun `a licensed room is published and saved`() {
        val room = room(Room.Type.SANDBOX)
        `when`(printServer.license()).thenReturn(License(1, 0, 0))
        `when`(rooms.find(Room.Type.PUBLISHED_PRINT_ROOM)).thenReturn(emptyList())
        service(7L, request(Room.Type.PUBLISHED_PRINT_ROOM))
        assertEquals(Room.Type.PUBLISHED_PRINT_ROOM, room.type)
        verify(rooms).save(room)
    }

    @Test(expected = ModifyRoomTypeService.RoomAlreadyPublished::class)
    fun `a published room cannot move to another published type`() {
        room(Room.Type.PUBLISHED_FAB_LAB)
        service(7L, request(Room.Type.PUBLISHED_PRINT_ROOM))
    }

    @Test
    fun `the licence's count of rooms of the type is the limit`() {
        val room = room(Room.Type.SANDBOX)
        `when`(printServer.license()).thenReturn(License(1, 0, 0))
        val published = Room(RoomSubmitRequest("Published")).apply { updateType(Room.Type.PUBLISHED_PRINT_ROOM) }
        `when`(rooms.find(Room.Type.PUBLISHED_PRINT_ROOM)).thenReturn(listOf(published))
        expect<ModifyRoomTypeService.RoomLimitReached> { service(7L, request(Room.Type.PUBLISHED_PRINT_ROOM)) }
        verify(rooms, never()).save(room)
    }

    @Test
    fun `a mini room holds at most five products and three statuses`() {
        val room = room(Room.Type.SANDBOX)
        `when`(printServer.license()).thenReturn(License(0, 0, 1))
        `when`(rooms.find(Room.Type.PUBLISHED_MINI_ROOM)).thenReturn(emptyList())
        `when`(products.countNonDeleted(room)).thenReturn(6L)
        `when`(statuses.countNonDeleted(room)).thenReturn(3L)
        expect<ModifyRoomTypeService.MiniRoomProductsLimitExceeded> { service(7L, request(Room.Type.PUBLISHED_MINI_ROOM)) }
        `when`(products.countNonDeleted(room)).thenReturn(5L)
        `when`(statuses.countNonDeleted(room)).thenReturn(4L)
        expect<ModifyRoomTypeService.MiniRoomWorkflowLimitExceeded> { service(7L, request(Room.Type.PUBLISHED_MINI_ROOM)) }
        `when`(statuses.countNonDeleted(room)).thenReturn(3L)
        service(7L, request(Room.Type.PUBLISHED_MINI_ROOM))
        assertEquals(Room.Type.PUBLISHED_MINI_ROOM, room.type)
    }

    @Test(expected = ModifyRoomTypeService.RoomNotFound::class)
    fun `an unknown room is not found`() {
        service(8L, request(Room.Type.SANDBOX))
    }

    private inline fun <reified T : Throwable> expect(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            if (e is T) return
            throw e
        }
        throw AssertionError("${T::class.simpleName} was not thrown")
    }
}
