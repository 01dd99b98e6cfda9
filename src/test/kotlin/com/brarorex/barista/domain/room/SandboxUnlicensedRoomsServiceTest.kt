/*
 * Checks that rooms a licence does not cover are moved back to the sandbox. The repository mock
 * lists the published rooms per type, and with a licence built from zeros every published room
 * goes back. Rooms of one type are saved together in one call.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.integration.domain.License
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mockito.ArgumentMatchers.anyList
import org.mockito.Mockito.mock
import org.mockito.Mockito.times
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.springframework.test.util.ReflectionTestUtils.setField
import java.time.Instant

class SandboxUnlicensedRoomsServiceTest {

    private val rooms = mock(RoomRepository::class.java)
    private val service = SandboxUnlicensedRoomsService(rooms)

    /**
     * Id and last publication time are set by reflection; the publication time decides the save
     * order checked below.
     */
    private fun room(type: Room.Type, id: Long, publishedOn: String) = Room(RoomSubmitRequest("Room $id")).apply {
        updateType(type)
        setField(this, "id", id)
        setField(this, "lastPublishedOn", Instant.parse(publishedOn))
    }

    @Test
    fun `rooms the licence does not cover go back to the sandbox`() {
        val printRooms = listOf(room(Room.Type.PUBLISHED_PRINT_ROOM, 1, "2020-03-01T00:00:00Z"), room(Room.Type.PUBLISHED_PRINT_ROOM, 3, "2019-03-01T00:00:00Z"))
        val fabLab = room(Room.Type.PUBLISHED_FAB_LAB, 4, "2018-03-01T00:00:00Z")
        `when`(rooms.find(Room.Type.PUBLISHED_PRINT_ROOM)).thenReturn(printRooms)
        `when`(rooms.find(Room.Type.PUBLISHED_FAB_LAB)).thenReturn(listOf(fabLab))
        `when`(rooms.find(Room.Type.PUBLISHED_MINI_ROOM)).thenReturn(emptyList())

        service(License(0, 0, 0))

        // Room 3 was published a year before room 1, so it is saved first, although the repository
        // listed room 1 first.
        verify(rooms).saveAll(listOf(printRooms[1], printRooms[0]))
        verify(rooms).saveAll(listOf(fabLab))
        // Exactly two saves: the empty list of mini rooms produces no call.
        verify(rooms, times(2)).saveAll(anyList())
        assertEquals(listOf(Room.Type.SANDBOX, Room.Type.SANDBOX, Room.Type.SANDBOX), (printRooms + fabLab).map { it.type })
    }
}
