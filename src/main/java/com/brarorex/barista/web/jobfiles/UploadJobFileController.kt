/*
 * Accepts a multipart job file upload from an authenticated user and passes it, with the
 * principal, to UploadJobFileService. On success it returns the stored file's JSON resource with
 * 201 Created. The assembler builds that resource from the service result, and the resource's self
 * link also becomes the Location header. Validation exceptions from the service become 400
 * responses carrying a grumpy reason, while processing errors and any other throwable become
 * bodiless 500s.
 */
package com.brarorex.barista.web.jobfiles

import com.brarorex.barista.domain.jobfile.UploadJobFileService
import com.brarorex.barista.domain.jobfile.UploadJobFileService.FileTypeBlacklisted
import com.brarorex.barista.domain.jobfile.UploadJobFileService.FilenameTooLong
import com.brarorex.barista.domain.jobfile.UploadJobFileService.JobFileIsEmpty
import com.brarorex.barista.domain.jobfile.UploadJobFileService.JobFileProcessingError
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.GrumpyReason.FILE_UPLOAD_EMPTY
import com.brarorex.barista.web.GrumpyReason.FILE_UPLOAD_NAME_TOO_LONG
import com.brarorex.barista.web.GrumpyReason.FILE_UPLOAD_TYPE_BLACKLISTED
import com.brarorex.barista.web.grumpyResponse
import com.brarorex.barista.web.jobfiles.resources.JobFileResourceAssembler
import mu.KotlinLogging
import org.springframework.hateoas.Link
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity.badRequest
import org.springframework.http.ResponseEntity
import org.springframework.http.ResponseEntity.status
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.multipart.MultipartFile
import java.net.URI

@RestController
@RequestMapping(value = ["/api/jobFiles"], produces = ["application/json"])
class UploadJobFileController(
        private val service: UploadJobFileService,
        private val assembler: JobFileResourceAssembler) {

    private val log = KotlinLogging.logger {}

    @PostMapping
    operator fun invoke(
            @RequestParam(value = "file") file: MultipartFile,
            @AuthenticationPrincipal principal: BaristaPrincipal): ResponseEntity<Any> {

        return try {
            log.info { "Received job file upload: ${file.originalFilename}" }
            // The service both validates and stores the file. If it throws any of the exceptions
            // caught below, no resource is built.
            val jobFileInfo = service(file, principal)
            log.info { "Job file uploaded: $jobFileInfo" }
            val resource = assembler.toResource(jobFileInfo)
            // The self link's href doubles as the Location URI, so the assembler must add a self
            // link whose href parses as a URI.
            val selfLink = resource.getLink(Link.REL_SELF)
            ResponseEntity.created(URI(selfLink.href)).body(resource)

        } catch (e: JobFileIsEmpty) {
            log.info { "Uploaded job file is empty" }
            // The three validation branches all answer 400 and differ only in the grumpy reason.
            // This lets the client tell empty, overlong-name and blacklisted-type uploads apart.
            badRequest()
                    .body(grumpyResponse(FILE_UPLOAD_EMPTY))

        } catch (e: FilenameTooLong) {
            log.info { "Uploaded job file name is too long" }
            badRequest()
                    .body(grumpyResponse(FILE_UPLOAD_NAME_TOO_LONG))

        } catch (e: FileTypeBlacklisted) {
            log.info { "Uploaded job file type is blacklisted: ${file.originalFilename}" }
            badRequest()
                    .body(grumpyResponse(FILE_UPLOAD_TYPE_BLACKLISTED))

        } catch (e: JobFileProcessingError) {
            // Known processing failures are logged with their stack trace and answered with a
            // bodiless 500, so no detail reaches the client.
            log.error(e) { "Error processing job file upload: ${e.message}" }
            status(HttpStatus.INTERNAL_SERVER_ERROR).build<Any>()
        } catch (e: Throwable) {
            // Catch-all for any other failure. Since a throwable's message may be null, n/a is
            // logged in its place, and the client gets the same 500 as above.
            log.error(e) { "Cannot process job file upload. Details: ${e.message ?: "n/a"}" }
            status(HttpStatus.INTERNAL_SERVER_ERROR).build<Any>()
        }
    }
}
