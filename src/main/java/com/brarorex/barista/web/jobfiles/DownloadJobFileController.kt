/*
 * Serves a stored job file by id as a binary attachment download. Lookup and access decisions are
 * made by DownloadJobFileService, and this controller maps its result or exceptions to HTTP
 * responses. A successful result supplies both the file on disk and the name the browser saves it
 * under.
 */
package com.brarorex.barista.web.jobfiles

import com.brarorex.barista.domain.jobfile.DownloadJobFileService
import com.brarorex.barista.domain.jobfile.DownloadJobFileService.ErrorReadingFileFromStore
import com.brarorex.barista.domain.jobfile.DownloadJobFileService.JobFileNotFound
import com.brarorex.barista.domain.jobfile.DownloadJobFileService.UnauthorizedAccess
import mu.KotlinLogging
import org.springframework.core.io.FileSystemResource
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping

@Controller
@RequestMapping(path = ["/files"])
class DownloadJobFileController(private val jobFileDownloadService: DownloadJobFileService) {

    private val log = KotlinLogging.logger {}

    @GetMapping("/{id}")
    operator fun invoke(@PathVariable id: Long): ResponseEntity<Any> {
        return try {
            // The service either returns the file with its name or throws one of the three
            // exceptions caught below, each mapped to its own response.
            val downloadableFile = jobFileDownloadService(id)
            val headers = HttpHeaders().apply {
                // Content-Length is the file's size on disk when the request is handled. The
                // octet-stream type and attachment disposition make browsers save the file under
                // the service-supplied name rather than display it.
                contentLength = downloadableFile.file.length()
                set(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_OCTET_STREAM_VALUE)
                set(HttpHeaders.CONTENT_DISPOSITION, String.format("attachment;filename=\"%s\"", downloadableFile.name))
            }

            ResponseEntity.ok()
                    .headers(headers)
                    .body(FileSystemResource(downloadableFile.file))
        } catch (e: JobFileNotFound) {
            // An unknown id gives a plain 404 with no body.
            ResponseEntity.notFound().build<Any>()
        } catch (e: UnauthorizedAccess) {
            // Reported as not found so the file's existence isn't revealed
            log.warn { "Unauthorized access attempt to job file $id" }
            ResponseEntity.notFound().build<Any>()
        } catch (e: ErrorReadingFileFromStore) {
            log.warn(e) { "Error reading job file from store" }
            // A store read failure does not produce an error status: the client gets a 302
            // redirect to /404, and the exception is only logged.
            ResponseEntity.status(HttpStatus.FOUND)
                    .header(HttpHeaders.LOCATION, "/404")
                    .build<Any>()
        }
    }

}
