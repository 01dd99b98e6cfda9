/*
 * Checks that the upload service refuses three kinds of bad upload, each with its own exception:
 * empty content, a file name longer than 255 characters and a blacklisted file type. The service
 * is built over mocked store and repository, with settings whose blacklist holds only "exe". After
 * all cases the two mocks must have had no calls at all, so every refusal has to happen before any
 * storing or saving starts.
 */
package com.brarorex.barista.domain.jobfile

import com.brarorex.barista.configuration.FeatureToggles
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.analysis.PdfAnalyzer
import com.brarorex.barista.domain.user.UserRepository
import com.brarorex.barista.security.BaristaPrincipal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mockito.Mockito.mock
import org.mockito.Mockito.verifyZeroInteractions
import org.springframework.mock.web.MockMultipartFile

class UploadJobFileServiceTest {

    private val store = mock(JobFileStore::class.java)
    private val repository = mock(JobFileRepository::class.java)
    private val service = UploadJobFileService(store, repository, mock(UserRepository::class.java),
        ApplicationSettings(fileTypeBlacklist = listOf("exe")), FeatureToggles(), mock(PdfAnalyzer::class.java))

    private val principal = BaristaPrincipal("ann.lee", "", emptyList(), 2, "Ann Lee", 1002, null)

    @Test
    fun `empty files, names over 255 characters and blacklisted types are refused before anything is stored`() {
        // Each key pairs a file name with its content, and each value is the exception expected.
        // The long name is 252 letters plus ".txt", so 256 characters, one over the limit.
        // "setup.EXE" is refused although the blacklist holds lower-case "exe", so the type check
        // must ignore case. The last two cases carry the content "x" so the emptiness check cannot
        // fire first.
        val cases = mapOf(
            "notes.txt" to "" to UploadJobFileService.JobFileIsEmpty::class.java,
            "a".repeat(252) + ".txt" to "x" to UploadJobFileService.FilenameTooLong::class.java,
            "setup.EXE" to "x" to UploadJobFileService.FileTypeBlacklisted::class.java)
        for ((file, refusal) in cases) {
            // runCatching turns an upload that returns normally into a null exception, so a case
            // that is not refused fails the assertion below rather than passing unnoticed.
            val thrown = runCatching {
                service(MockMultipartFile("file", file.first, null, file.second.toByteArray()), principal)
            }.exceptionOrNull()
            // The file name is the assertion message, so a failure names the case that broke.
            assertEquals(file.first, refusal, thrown?.javaClass)
        }
        verifyZeroInteractions(store, repository)
    }
}
