/*
 * Tests the importer that reads a room's workflow.json from a temporary folder, merges its
 * statuses into the ones stored for the room and keeps an import log per room id. The importer is
 * wrapped in a Spring proxy with a transaction interceptor over a mocked transaction manager, so
 * transaction rules declared by annotations apply. A valid file leads to exactly one saveAll;
 * invalid or missing files leave an error in the log and save nothing.
 */
package com.brarorex.barista.domain.orderstatus

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomSubmitRequest
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.anyList
import org.mockito.Mockito.mock
import org.mockito.Mockito.never
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.springframework.aop.framework.ProxyFactory
import org.springframework.core.io.FileSystemResource
import org.springframework.test.util.ReflectionTestUtils
import org.springframework.transaction.PlatformTransactionManager
import org.springframework.transaction.annotation.AnnotationTransactionAttributeSource
import org.springframework.transaction.interceptor.TransactionInterceptor
import org.springframework.transaction.support.SimpleTransactionStatus

class OrderStatusImporterTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val repository = mock(OrderStatusRepository::class.java)
    /**
     * A plain status object makes begin, commit and rollback on the mocked manager harmless.
     */
    private val transactions = mock(PlatformTransactionManager::class.java).also {
        `when`(it.getTransaction(any())).thenReturn(SimpleTransactionStatus())
    }
    /** Runs in a transaction of [transactions], as the program's proxy runs it. */
    private val importer by lazy {
        // Created lazily because the temporary folder's root is only available once the rule has
        // run, which is after field initialisers.
        ProxyFactory(OrderStatusImporter(ApplicationSettings(roomsConfigLocation = FileSystemResource(folder.root)), repository, jacksonObjectMapper()))
            .apply { addAdvice(TransactionInterceptor(transactions, AnnotationTransactionAttributeSource())) }.proxy as OrderStatusImporter
    }
    /**
     * Id 7 matches the directory "room-07" that `workflow` writes to. JUnit creates a fresh
     * instance for each test, so the type change in the mini-room test does not carry over.
     */
    private val room = Room(RoomSubmitRequest("Room")).also { ReflectionTestUtils.setField(it, "id", 7L) }

    private fun workflow(vararg statuses: String) {
        // Joins the status objects into a JSON array and overwrites any earlier file.
        folder.root.resolve("room-07").apply { mkdirs() }.resolve("workflow.json").writeText(statuses.joinToString(",", "[", "]"))
    }

    private fun status(name: String, type: String, charging: Boolean = false) =
        """{"name":"$name","type":"$type","charging":$charging}"""

    @Test
    fun `the file is merged into the stored statuses by name, ignoring case`() {
        // The stored "Old" status is absent from the file; "printing" differs from the file's "
        // Printing " only in case and padding, and is deleted.
        val old = OrderStatus(room, "Old", OrderStatusType.InProgress, false)
        val printing = OrderStatus(room, "printing", OrderStatusType.InProgress, false).apply { delete() }
        `when`(repository.findByRoom(7L)).thenReturn(listOf(old, printing))
        workflow(status("New", "New"), status(" Printing ", "InProgress", true), status("Done", "Completed"))

        importer.importFor(room)

        @Suppress("UNCHECKED_CAST")
        val saved = ArgumentCaptor.forClass(List::class.java) as ArgumentCaptor<List<OrderStatus>>
        verify(repository).saveAll(saved.capture())
        // The file's statuses come first in file order with names trimmed, and the stored status
        // missing from the file is appended.
        assertEquals(listOf("New", "Printing", "Done", "Old"), saved.value.map { it.name })
        // File statuses are numbered from 1 in file order; the leftover one is moved to 1000000
        // and marked deleted.
        assertEquals(listOf(1, 2, 3, 1000000), saved.value.map { it.position })
        assertEquals(listOf(false, false, false, true), saved.value.map { it.isDeleted })
        // The stored object is reused rather than replaced: it is undeleted, renamed and takes the
        // file's charging flag.
        assert(saved.value[1] === printing && printing.isCharging)
        assertEquals(null, importer.importLog(7L)!!.error)
        assertEquals(false, importer.hasImportErrors(7L))
    }

    @Test
    fun `an invalid file is logged and nothing is saved`() {
        val cases = mapOf(
            arrayOf(status("New", "New"), status("new", "Completed")) to
                "Workflow configuration file must not contain statuses with the same name (case insensitive).",
            arrayOf(status("Done", "Completed")) to "Workflow configuration file must contain at least one 'New' status.",
            arrayOf(status("New", "New")) to "Workflow configuration file must contain at least one 'Completed' status."
        )
        // Each case overwrites the same file; the log holds the error of the latest import for the
        // room.
        for ((statuses, error) in cases) {
            workflow(*statuses)
            importer.importFor(room)
            assertEquals(error, importer.importLog(7L)!!.error)
        }
        // With the room's directory gone, the import reports the missing file.
        folder.root.resolve("room-07").deleteRecursively()
        importer.importFor(room)
        assertEquals("Configuration file is missing.", importer.importLog(7L)!!.error)
        // None of the four failed imports saved anything.
        verify(repository, never()).saveAll(anyList<OrderStatus>())
    }

    @Test
    fun `a mini room takes at most three statuses`() {
        // Four statuses exceed the limit of three for a mini room; this error is logged as a code
        // rather than a sentence.
        room.updateType(Room.Type.PUBLISHED_MINI_ROOM)
        workflow(status("New", "New"), status("A", "InProgress"), status("B", "InProgress"), status("Done", "Completed"))
        importer.importFor(room)
        assertEquals("MINI_ROOM_WORKFLOW_LIMIT_EXCEEDED", importer.importLog(7L)!!.error)
        assert(importer.hasImportErrors(7L))
    }
}
