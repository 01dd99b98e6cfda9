/*
 * Renders and sends one customer email for a room's notification settings, and tells how it went
 * as an EmailNotificationStatus: OFF when the settings are disabled, ERROR_USER_MISSING_EMAIL
 * without an address, ERROR_MISSING_TEMPLATE or ERROR_RENDERING when rendering fails,
 * ERROR_SENDING when sending fails, SENT otherwise. Failures are logged, never thrown.
 */
package com.brarorex.barista.domain.emailnotification

import com.brarorex.barista.domain.emailnotification.template.EmailTemplateRepository
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import mu.KotlinLogging
import org.springframework.stereotype.Service

@Service
class SendEmailNotificationService(private val emailRenderer: EmailRenderer,
                                   private val emailSender: EmailSender) {

    private val log = KotlinLogging.logger {}

    /**
     * data holds the template variables; the settings' texts are added by the renderer.
     */
    fun process(to: String?, settings: EmailNotificationSettings, data: Map<String, Any?>): EmailNotificationStatus {
        if (!settings.enabled) {
            log.debug { "Email notification ${settings.type.name} is turned off" }
            return EmailNotificationStatus.OFF
        }

        if (to.isNullOrBlank()) {
            log.warn { "Email notification ${settings.type.name} not sent: the user has no email address" }
            return EmailNotificationStatus.ERROR_USER_MISSING_EMAIL
        }

        val notification = try {
            emailRenderer.render(settings, data)
        } catch (e: EmailTemplateRepository.TemplateNotFound) {
            log.error(e) { "Email notification ${settings.type.name} not sent: ${e.message}" }
            return EmailNotificationStatus.ERROR_MISSING_TEMPLATE
        } catch (e: EmailRenderer.RenderingError) {
            log.error(e) { "Email notification ${settings.type.name} not sent: rendering failed" }
            return EmailNotificationStatus.ERROR_RENDERING
        }

        return try {
            emailSender.send(to, notification)
            log.info { "Email notification ${settings.type.name} sent to $to" }
            EmailNotificationStatus.SENT
        } catch (e: Exception) {
            // SendFailed, and failures fetching the mail settings from the print server.
            log.error(e) { "Email notification ${settings.type.name} to $to failed: ${e.message ?: "n/a"}" }
            EmailNotificationStatus.ERROR_SENDING
        }
    }
}
