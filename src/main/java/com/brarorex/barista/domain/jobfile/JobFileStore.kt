/*
 * Keeps the content of job files on disk under the `jobFileStoreLocation` setting (data/files by
 * default). Each upload goes to a fresh file named by a random UUID in a year/month folder; that
 * relative path, with forward slashes, is the job file's storeId.
 */
package com.brarorex.barista.domain.jobfile

import com.brarorex.barista.configuration.settings.ApplicationSettings
import mu.KotlinLogging
import org.springframework.stereotype.Component
import java.io.File
import java.io.InputStream
import java.nio.file.Files
import java.time.LocalDate
import java.util.UUID

@Component
class JobFileStore(private val applicationSettings: ApplicationSettings) {

    private val log = KotlinLogging.logger {}

    /**
     * What save stored: the original name, the number of bytes written and the storeId.
     */
    data class Metadata(val name: String, val size: Long, val storeId: String)

    /**
     * Copies the stream to a new file and closes it; the original name is kept only in the
     * returned metadata, never in the path.
     */
    fun save(name: String, content: InputStream): Metadata {
        val today = LocalDate.now()
        val storeId = "%d/%02d/%s".format(today.year, today.monthValue, UUID.randomUUID())
        val file = file(storeId)
        Files.createDirectories(file.parentFile.toPath())
        val size = content.use { Files.copy(it, file.toPath()) }
        log.debug { "Job file `$name` stored as $storeId ($size bytes)" }
        return Metadata(name, size, storeId)
    }

    /**
     * The stored file, whether or not it exists.
     */
    fun find(jobFile: JobFile): File = file(jobFile.storeId)

    fun exists(jobFile: JobFile): Boolean = find(jobFile).isFile

    /**
     * Removes the stored content; the job file's row is left as it is. Returns false when there was
     * nothing to remove.
     */
    fun delete(jobFile: JobFile): Boolean =
            Files.deleteIfExists(find(jobFile).toPath()).also { deleted ->
                log.debug { "Job file ${jobFile.id} content ${if (deleted) "deleted" else "was not in the store"}: ${jobFile.storeId}" }
            }

    private fun file(storeId: String) = File(applicationSettings.jobFileStoreLocation.file, storeId)
}
