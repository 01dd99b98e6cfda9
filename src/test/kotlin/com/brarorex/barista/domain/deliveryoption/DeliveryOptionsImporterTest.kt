/*
 * Runs DeliveryOptionsImporter over a temporary rooms folder in which room 3 reads its file from
 * room-03, and writes delivery-options.json there before each import. Results are read back from
 * the shared DeliveryOptionRepository and from the importer's log for the room, whose error is
 * null after a good import. A bad file records its reason and also clears the options the room
 * held before.
 */
package com.brarorex.barista.domain.deliveryoption

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.domain.room.RoomSubmitRequest
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.hamcrest.Matchers.startsWith
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThat
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.springframework.core.io.FileSystemResource
import org.springframework.test.util.ReflectionTestUtils
import java.math.BigDecimal

class DeliveryOptionsImporterTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val options = DeliveryOptionRepository()
    private val importer by lazy {
        // The id is set by reflection because the room is never saved; the mocked repository
        // returns this room for id 3.
        val room = Room(RoomSubmitRequest("Room")).also { ReflectionTestUtils.setField(it, "id", 3L) }
        val rooms = mock(RoomRepository::class.java).also { `when`(it.find(3L)).thenReturn(room) }
        // The importer finds room 3's file in room-03, as the successful import below shows.
        folder.newFolder("room-03")
        DeliveryOptionsImporter(ApplicationSettings(roomsConfigLocation = FileSystemResource(folder.root)), rooms, options, jacksonObjectMapper())
    }

    private fun import(content: String?): String? {
        val file = folder.root.resolve("room-03/delivery-options.json")
        // The lazy importer is created first so that room-03 exists before the file is written
        // into it.
        importer
        // Null deletes the file, for the missing-file case.
        if (content == null) file.delete() else file.writeText(content)
        importer.importFor(3L)
        return importer.importLog(3L)!!.error
    }

    @Test
    fun `the options of the file are kept for the room`() {
        assertEquals(null, import("""[{"name":"Desk","description":"At the desk"},{"name":"Post","description":"By post","detailsLabel":"Address","cost":2.5}]"""))
        // Lookups by room and name give back the cost and the description from the file.
        assertEquals(BigDecimal("2.5"), options.find(3L, "Post")!!.cost)
        assertEquals("At the desk", options.find(3L, "Desk")!!.description)
    }

    @Test
    fun `a bad file leaves the room without options and logs why`() {
        import("""[{"name":"Desk","description":"At the desk"}]""")
        // The good import just before this filled the room, so the empty list checked next shows
        // that a bad file clears it.
        assertEquals("Configuration files has no delivery options defined.", import("[]"))
        assertEquals(emptyList<DeliveryOption>(), options.find(3L))
        assertEquals("Configuration file has duplicated 'name' values.",
            import("""[{"name":"Desk","description":"A"},{"name":"DESK","description":"B"}]"""))
        // A blank name and text that is not JSON both count as invalid content, with a reason
        // after the colon.
        assertThat(import("""[{"name":" ","description":"A"}]"""), startsWith("Configuration file has invalid content.: "))
        assertThat(import("not json"), startsWith("Configuration file has invalid content.: "))
        assertEquals("Configuration file is missing", import(null))
        // The last import failed, so the room reports import errors.
        assert(importer.hasImportErrors(3L))
    }
}
