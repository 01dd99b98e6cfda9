/*
 * Hands out a stored job file for download. The caller must be an operator, the user who uploaded
 * the file, or the user whose order the file belongs to. Deleted files are not found, and content
 * missing from the store or unreadable is reported as ErrorReadingFileFromStore.
 */
package com.brarorex.barista.domain.jobfile

import com.brarorex.barista.domain.order.OrderRepository
import com.brarorex.barista.security.BaristaSecurityContext
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import java.io.File

@Service
class DownloadJobFileService(private val jobFileRepository: JobFileRepository,
                             private val jobFileStore: JobFileStore,
                             private val orderRepository: OrderRepository,
                             private val securityContext: BaristaSecurityContext) {

    /**
     * The file on disk and the name it is downloaded under.
     */
    data class DownloadableFile(val name: String, val file: File)

    @Transactional(readOnly = true)
    @Throws(JobFileNotFound::class, UnauthorizedAccess::class, ErrorReadingFileFromStore::class)
    operator fun invoke(id: Long): DownloadableFile {
        val jobFile = jobFileRepository.findById(id).orElse(null)
        if (jobFile == null || jobFile.deleted) {
            throw JobFileNotFound()
        }

        val principal = securityContext.user()
        if (!principal.isInRole("OPERATOR") && !isOwner(jobFile, principal.id)) {
            throw UnauthorizedAccess()
        }

        val file = try {
            jobFileStore.find(jobFile)
        } catch (e: Exception) {
            throw ErrorReadingFileFromStore("Cannot locate job file ${jobFile.id} in the store", e)
        }
        if (!file.isFile || !file.canRead()) {
            throw ErrorReadingFileFromStore("Job file ${jobFile.id} cannot be read from the store: ${jobFile.storeId}")
        }
        return DownloadableFile(jobFile.name, file)
    }

    /**
     * The uploader owns a file; once it is on an order, so does the order's user.
     */
    private fun isOwner(jobFile: JobFile, userId: Long): Boolean =
            jobFile.uploadedBy?.id == userId ||
                    orderRepository.findOneWithJobFile(jobFile)?.user?.id == userId

    class JobFileNotFound : RuntimeException()
    class UnauthorizedAccess : RuntimeException()
    class ErrorReadingFileFromStore(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
}
