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

    private fun room(type: Room.Type, id: Long, publishedOn: String) = Room(RoomSubmitRequest("Room $id")).apply {
        updateType(type)
        setField(this, "id", id)
        setField(this, "lastPublishedOn", Instant.parse(publishedOn))
    }

    @Test
    fun `the earliest published rooms of each type keep the licence and the rest go back to the sandbox`() {
        val latest = room(Room.Type.PUBLISHED_PRINT_ROOM, 1, "2020-03-01T00:00:00Z")
        val earliestLaterId = room(Room.Type.PUBLISHED_PRINT_ROOM, 5, "2019-03-01T00:00:00Z")
        val earliest = room(Room.Type.PUBLISHED_PRINT_ROOM, 3, "2019-03-01T00:00:00Z")
        val fabLab = room(Room.Type.PUBLISHED_FAB_LAB, 4, "2018-03-01T00:00:00Z")
        val miniRoom = room(Room.Type.PUBLISHED_MINI_ROOM, 6, "2018-03-01T00:00:00Z")
        `when`(rooms.find(Room.Type.PUBLISHED_PRINT_ROOM)).thenReturn(listOf(latest, earliestLaterId, earliest))
        `when`(rooms.find(Room.Type.PUBLISHED_FAB_LAB)).thenReturn(listOf(fabLab))
        `when`(rooms.find(Room.Type.PUBLISHED_MINI_ROOM)).thenReturn(listOf(miniRoom))

        service(License(1, 0, 1))

        verify(rooms).saveAll(listOf(earliestLaterId, latest))
        verify(rooms).saveAll(listOf(fabLab))
        verify(rooms, times(2)).saveAll(anyList())
        assertEquals(
            listOf(Room.Type.SANDBOX, Room.Type.SANDBOX, Room.Type.PUBLISHED_PRINT_ROOM, Room.Type.SANDBOX, Room.Type.PUBLISHED_MINI_ROOM),
            listOf(latest, earliestLaterId, earliest, fabLab, miniRoom).map { it.type }
        )
    }
}
