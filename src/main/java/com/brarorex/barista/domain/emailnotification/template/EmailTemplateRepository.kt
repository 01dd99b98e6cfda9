/*
 * Loads the Velocity bodies of an email type from the `emailTemplatesLocation` setting
 * (config/email-notifications by default): `<templateName>.text.vm` for the plain-text body and
 * `<templateName>.html.vm` for the HTML body. Files are read on every call, so edited templates
 * apply to the next email.
 */
package com.brarorex.barista.domain.emailnotification.template

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource
import org.springframework.stereotype.Component
import java.io.File

@Component
class EmailTemplateRepository(private val applicationSettings: ApplicationSettings) {

    /**
     * Both bodies must exist and be readable as UTF-8, or TemplateNotFound names the one that is
     * not.
     */
    @Throws(TemplateNotFound::class)
    fun find(type: EmailNotificationType): EmailTemplate =
            EmailTemplate(
                    text = read("${type.templateName}.text.vm"),
                    html = read("${type.templateName}.html.vm")
            )

    private fun read(fileName: String): String {
        val resource = try {
            resource(fileName)
        } catch (e: Exception) {
            throw TemplateNotFound("Email template `$fileName` cannot be located", e)
        }
        if (!resource.exists()) {
            throw TemplateNotFound("Email template `$fileName` not found at ${resource.description}")
        }
        return try {
            resource.inputStream.use { it.reader(Charsets.UTF_8).readText() }
        } catch (e: Exception) {
            throw TemplateNotFound("Email template `$fileName` cannot be read from ${resource.description}", e)
        }
    }

    /**
     * A folder on disk is used as it is; any other location (such as a classpath folder) must end
     * with a slash for createRelative to resolve inside it.
     */
    private fun resource(fileName: String): Resource {
        val location = applicationSettings.emailTemplatesLocation
        return if (location.isFile) FileSystemResource(File(location.file, fileName)) else location.createRelative(fileName)
    }

    class TemplateNotFound(message: String, cause: Throwable? = null) : Exception(message, cause)
}
