/*
 * Exposes a JSON POST endpoint that lets operators update one email notification settings record.
 * It passes the path id and request body to the update service and turns the outcome into an HTTP
 * status with no body.
 */
package com.brarorex.barista.web.emailnotificationsettings

import com.brarorex.barista.domain.emailnotificationsettings.UpdateEmailNotificationSettingsService
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(
    value = ["/api/emailNotificationSettings"],
    consumes = ["application/json"],
    produces = ["application/json"]
)
class UpdateEmailNotificationSettingsController(
    private val service: UpdateEmailNotificationSettingsService
) {
    @PostMapping("/{id}")
    @PreAuthorize("hasRole('OPERATOR')")
    fun update(@PathVariable id: Long, @RequestBody request: UpdateRequest): ResponseEntity<Any> {
        // Success returns 200. SettingsNotFound maps to 404 and InvalidRequest to 400, while any
        // other exception propagates out of the method.
        return try {
            service.update(id, request)
            ResponseEntity.ok().build<Any>()
        } catch (e: UpdateEmailNotificationSettingsService.SettingsNotFound) {
            ResponseEntity.notFound().build<Any>()
        } catch (e: UpdateEmailNotificationSettingsService.InvalidRequest) {
            ResponseEntity.badRequest().build<Any>()
        }
    }

    /**
     * Every field is nullable and defaults to null, so a request body may omit any of them.
     */
    data class UpdateRequest(
        val enabled: Boolean? = null,
        val subject: String? = null,
        val message: String? = null,
        val actionLinkText: String? = null,
        val previousCommentsHeading: String? = null
    )
}
