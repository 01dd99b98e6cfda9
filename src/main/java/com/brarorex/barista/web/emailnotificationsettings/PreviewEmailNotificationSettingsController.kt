/*
 * Lets operators preview one email notification settings record with unsaved texts: the texts in
 * the request are rendered with sample data, nothing is stored, and the rendered subject, text and
 * HTML body come back as JSON.
 */
package com.brarorex.barista.web.emailnotificationsettings

import com.brarorex.barista.domain.emailnotification.EmailRenderer
import com.brarorex.barista.domain.emailnotification.template.EmailTemplateRepository
import com.brarorex.barista.domain.emailnotificationsettings.PreviewEmailNotificationSettingsService
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.grumpyResponse
import mu.KotlinLogging
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.security.core.annotation.AuthenticationPrincipal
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
class PreviewEmailNotificationSettingsController(
    private val service: PreviewEmailNotificationSettingsService
) {
    private val log = KotlinLogging.logger {}

    /**
     * The previewing operator appears as the author of the sample comments. Unknown settings give
     * 404; texts that Velocity cannot render give 400 with the reason, and a missing template 500.
     */
    @PostMapping("/{id}/preview")
    @PreAuthorize("hasRole('OPERATOR')")
    fun preview(
        @PathVariable id: Long,
        @RequestBody request: PreviewRequest,
        @AuthenticationPrincipal principal: BaristaPrincipal
    ): ResponseEntity<Any> {
        return try {
            val notification = service.process(id, request, principal.getDisplayName(), principal.email)
            ResponseEntity.ok(notification)
        } catch (e: PreviewEmailNotificationSettingsService.SettingsNotFound) {
            ResponseEntity.notFound().build<Any>()
        } catch (e: EmailRenderer.RenderingError) {
            log.info { "Email notification preview cannot be rendered: ${e.cause?.message ?: e.message}" }
            ResponseEntity.badRequest().body(grumpyResponse("Email cannot be rendered. Details: " + (e.cause?.message ?: e.message)))
        } catch (e: EmailTemplateRepository.TemplateNotFound) {
            log.error(e) { "Email notification preview failed" }
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(grumpyResponse(e.message ?: "Email template not found."))
        }
    }

    /**
     * The texts to preview in place of the stored ones; the heading is used only by types that
     * list previous comments.
     */
    data class PreviewRequest(
        val subject: String,
        val message: String,
        val actionLinkText: String,
        val previousCommentsHeading: String? = null
    )
}
