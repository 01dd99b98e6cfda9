/*
 * Saves a small stream through JobFileStore into a temporary folder, then follows it through find,
 * exists and delete. The store id is a relative path made of the year, the two-digit month and a
 * 36-character UUID-shaped name, and find resolves it under the store folder.
 */
package com.brarorex.barista.domain.jobfile

import com.brarorex.barista.configuration.settings.ApplicationSettings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.springframework.core.io.FileSystemResource
import java.time.LocalDate

class JobFileStoreTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val store by lazy { JobFileStore(ApplicationSettings(jobFileStoreLocation = FileSystemResource(folder.root))) }

    @Test
    fun `content is saved under a year and month folder, found again and deleted once`() {
        val metadata = store.save("report.pdf", "content".byteInputStream())
        val today = LocalDate.now()
        assertEquals("report.pdf", metadata.name)
        assertEquals(7L, metadata.size)
        // The month is zero-padded, so an id from the third month has /03/ after the year.
        assert(metadata.storeId.matches(Regex("%d/%02d/[0-9a-f-]{36}".format(today.year, today.monthValue)))) { metadata.storeId }

        val jobFile = JobFile(metadata, null)
        assertEquals(folder.root.resolve(metadata.storeId), store.find(jobFile))
        assertEquals("content", store.find(jobFile).readText())
        assert(store.exists(jobFile))

        // delete returns true only when it removed a file, so the second call returns false.
        assert(store.delete(jobFile))
        assert(!store.exists(jobFile))
        assert(!store.delete(jobFile))
    }
}
