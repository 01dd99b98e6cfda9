/*
 * Builds the multipart resolver from settings whose upload limit is " 1KB ", surrounding spaces
 * included, and feeds it hand-built multipart requests carrying one file of a chosen size. A file
 * of 1024 bytes passes and one of 1025 fails, so the padded value is read as 1024 bytes.
 */
package com.brarorex.barista.configuration

import com.brarorex.barista.configuration.settings.ApplicationSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.springframework.mock.web.MockHttpServletRequest
import org.springframework.web.multipart.MaxUploadSizeExceededException

class MultipartConfigurationTest {

    private val resolver = MultipartConfiguration().multipartResolver(ApplicationSettings(fileUploadMaxSize = " 1KB "))

    /**
     * The body is one form-data part named file between boundary lines, and only the repeated x
     * characters make up the file's content.
     */
    private fun upload(size: Int) = MockHttpServletRequest("POST", "/api/jobFiles").apply {
        contentType = "multipart/form-data; boundary=b"
        setContent(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\n" +
            "x".repeat(size) + "\r\n--b--\r\n").toByteArray())
    }

    @Test
    fun `a file above file-upload-max-size is refused`() {
        assertEquals(1024L, resolver.resolveMultipart(upload(1024)).getFile("file")!!.size)
        assert(runCatching { resolver.resolveMultipart(upload(1025)) }.exceptionOrNull() is MaxUploadSizeExceededException)
    }
}
