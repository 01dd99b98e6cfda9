/*
 * Exercises uploading and downloading job files through MockMvc. upload posts a multipart text
 * file as the given user and returns the raw result, so a test can also assert on a refusal.
 * uploadId builds on it: it requires 201 Created and takes the new id from the last path segment
 * of the Location header. The download test uses the autowired repository and store to remove a
 * stored copy without going through the controllers, then checks what the download answers.
 */
package com.brarorex.barista.web.jobfiles

import com.brarorex.barista.ApiTest
import com.brarorex.barista.domain.jobfile.JobFileRepository
import com.brarorex.barista.domain.jobfile.JobFileStore
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.mock.web.MockMultipartFile
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.header
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

/**
 * Job files uploaded and downloaded through the controllers.
 */
class JobFilesTest : ApiTest() {

    /**
     * Used only to load the entity that store.delete takes; findById(id).get() throws
     * NoSuchElementException if the id is unknown.
     */
    @Autowired
    private lateinit var repository: JobFileRepository

    @Autowired
    private lateinit var store: JobFileStore

    /**
     * Reused as upload content and compared byte for byte with the download.
     */
    private val notes = "hello job".toByteArray()

    private fun upload(name: String, content: ByteArray) =
        mockMvc.perform(multipart("/api/jobFiles").file(MockMultipartFile("file", name, "text/plain", content)).by(CUSTOMER))

    private fun uploadId(name: String, content: ByteArray): Long =
        upload(name, content).andExpect(status().isCreated)
            .andReturn().response.getHeader("Location")!!.substringAfterLast('/').toLong()

    @Test
    fun `a customer uploads a job file and an empty one is refused`() {
        // A plain text upload is accepted, but its page analysis reports NOT_SUPPORTED.
        val response = upload("notes.txt", notes)
            .andExpect(status().isCreated)
            .andExpect(jsonPath("$.name").value("notes.txt"))
            .andExpect(jsonPath("$.size").value(notes.size))
            .andExpect(jsonPath("$.uploadedBy.externalId").value(CUSTOMER))
            .andExpect(jsonPath("$.pageAnalysis.status").value("NOT_SUPPORTED"))
            .andReturn().response
        val location = response.getHeader("Location")!!
        // Location points at the download URL under /files, not at the /api/jobFiles upload path,
        // and the body's self link must repeat it exactly.
        assert(location.matches(Regex("http://localhost/files/\\d+"))) { location }
        assert(response.contentAsString.contains(""""self":{"href":"$location"}""")) { response.contentAsString }

        // Zero bytes are refused with reason FILE_UPLOAD_EMPTY rather than stored.
        upload("empty.txt", ByteArray(0))
            .andExpect(status().isBadRequest)
            .andExpect(jsonPath("$.reason").value("FILE_UPLOAD_EMPTY"))
        // The advertised limit is 100 MiB, that is 100 × 1024 × 1024 = 104857600 bytes.
        mockMvc.perform(get("/api/settings").by(CUSTOMER)).andExpect(jsonPath("$.fileUploadMaxSize").value(100L * 1024 * 1024))
    }

    @Test
    fun `the owner and operators download a job file, others and lost copies do not`() {
        val id = uploadId("notes.txt", notes)
        // Both the uploader and an operator get the exact bytes as an attachment, named after the
        // uploaded file name.
        for (user in listOf(CUSTOMER, OPERATOR)) {
            val response = mockMvc.perform(get("/files/$id").by(user))
                .andExpect(status().isOk)
                .andExpect(header().string("Content-Disposition", "attachment;filename=\"notes.txt\""))
                .andReturn().response
            assertArrayEquals(notes, response.contentAsByteArray)
        }
        // A customer who does not own the file gets 404, not 403.
        mockMvc.perform(get("/files/$id").by(OTHER_CUSTOMER)).andExpect(status().isNotFound)

        // The file is removed through the store while its id is still looked up through the
        // repository, and the following download is expected to redirect to /404 rather than
        // answer 404.
        store.delete(repository.findById(id).get())
        mockMvc.perform(get("/files/$id").by(CUSTOMER)).andExpect(status().isFound).andExpect(redirectedUrl("/404"))
    }
}
