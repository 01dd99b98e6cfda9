/*
 * Refuses an upload above the file-upload-max-size setting with 413 and the limit in the message.
 * The multipart resolver throws before any controller is chosen, so only an advice sees it.
 */
package com.brarorex.barista.web.jobfiles

import com.brarorex.barista.web.grumpyResponse
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.ControllerAdvice
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.multipart.MaxUploadSizeExceededException

@ControllerAdvice
class FileUploadMaxSizeAdvice {

    @ExceptionHandler(MaxUploadSizeExceededException::class)
    fun tooLarge(e: MaxUploadSizeExceededException): ResponseEntity<Any> =
        ResponseEntity.status(HttpStatus.PAYLOAD_TOO_LARGE).body(grumpyResponse(e))
}
