/*
 * Validates an uploaded job file, stores its content, links it to the uploading user and persists
 * the resulting JobFile. With cost estimation toggled on, page analysis reads the stored copy
 * back, so it must run after jobFileStore.save. Checks before the try raise their own exceptions,
 * while any later failure becomes JobFileProcessingError.
 */
package com.brarorex.barista.domain.jobfile

import com.brarorex.barista.configuration.FeatureToggles
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.analysis.PdfAnalyzer
import com.brarorex.barista.domain.user.UserRepository
import com.brarorex.barista.security.BaristaPrincipal

import org.apache.commons.io.FilenameUtils
import org.springframework.stereotype.Service
import org.springframework.web.multipart.MultipartFile

@Service
class UploadJobFileService(private val jobFileStore: JobFileStore,
                           private val jobFileRepository: JobFileRepository,
                           private val userRepository: UserRepository,
                           private val applicationSettings: ApplicationSettings,
                           private val featureToggles: FeatureToggles,
                           private val pdfAnalyzer: PdfAnalyzer) {

    operator fun invoke(file: MultipartFile, principal: BaristaPrincipal): JobFile {

        if (file.isEmpty) {
            throw JobFileIsEmpty()
        }

        val filename = file.originalFilename!!

        // The limit counts characters of the original name, so a 256-character name is rejected.
        if (filename.length > 255) {
            throw FilenameTooLong()
        }

        // The extension is compared case-insensitively, so 'setup.EXE' matches a blacklist entry
        // 'exe'.
        val fileType = FilenameUtils.getExtension(file.originalFilename)
        if (applicationSettings.fileTypeBlacklist.any { it.equals(fileType, ignoreCase = true) }) {
            throw FileTypeBlacklisted()
        }

        // From here on, every failure, including repository and store errors, is rethrown as
        // JobFileProcessingError with the original as its cause.
        try {
            // An unknown user id gives a null uploader rather than failing the upload.
            val uploadedBy = userRepository.findById(principal.id).orElse(null)
            val metadata = jobFileStore.save(file.originalFilename!!, file.inputStream)

            val jobFile = JobFile(metadata, uploadedBy)

            if (featureToggles.costEstimation) {
                jobFile.pageAnalysis = runDocumentAnalysis(jobFile)
            }

            return jobFileRepository.save(jobFile)

        } catch (e: Exception) {
            throw JobFileProcessingError(e)
        }
    }

    /**
     * Only names ending in .pdf, in any case, are analysed from the stored file; everything else
     * is marked NOT_SUPPORTED without reading its content.
     */
    fun runDocumentAnalysis(jobFile: JobFile): PageAnalysis =
            if (jobFile.name.endsWith(".pdf", ignoreCase = true)) {
                pdfAnalyzer(jobFileStore.find(jobFile))
            } else {
                PageAnalysis(PageAnalysis.Status.NOT_SUPPORTED)
            }

    class JobFileIsEmpty : RuntimeException()
    class JobFileProcessingError(e: Throwable) : RuntimeException(e.message, e)
    class FilenameTooLong : RuntimeException()
    class FileTypeBlacklisted : RuntimeException()
}
