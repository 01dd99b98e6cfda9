/*
 * Renders an email notification by merging the caller's variables with texts from the settings and
 * evaluating them with Velocity. The subject template comes from the settings, and the text and
 * HTML bodies come from the template stored for the settings' type. The HTML body is evaluated
 * against a copy of the variables in which strings and comment data are HTML-escaped, while the
 * subject and text use the raw values. Any failure during evaluation is rethrown as
 * RenderingError.
 */
package com.brarorex.barista.domain.emailnotification

import com.brarorex.barista.domain.comment.CommentNotificationService.CommentData
import com.brarorex.barista.domain.emailnotification.template.EmailTemplateRepository
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import org.apache.velocity.VelocityContext
import org.apache.velocity.app.VelocityEngine
import org.apache.velocity.util.introspection.SecureUberspector
import org.springframework.stereotype.Component
import org.springframework.web.util.HtmlUtils
import java.io.StringWriter

@Component
class EmailRenderer(private val templateRepository: EmailTemplateRepository) {

    class RenderingError : Exception {
        constructor(cause: Throwable) : super(cause)
        constructor(message: String) : super(message)
    }

    @Throws(RenderingError::class, EmailTemplateRepository.TemplateNotFound::class)
    fun render(settings: EmailNotificationSettings, publicVariables: Map<String, Any?>): EmailNotification {
        // TemplateNotFound from this lookup is thrown before the try block, so it reaches callers
        // unwrapped.
        val emailTemplate = templateRepository.find(settings.type)
        // The settings values are added last, so they override any caller variable named message,
        // actionLinkText or previousCommentsHeading.
        val variables = publicVariables +
                mapOf(
                        "message" to settings.message,
                        "actionLinkText" to settings.actionLinkText,
                        "previousCommentsHeading" to settings.previousCommentsHeading
                )
        try {
            val textContext = textContext(variables)
            val htmlContext = htmlContext(variables)
            val subject = StringWriter()
            val text = StringWriter()
            val html = StringWriter()

            // The subject uses the unescaped text context, so markup characters in its variables
            // appear literally.
            velocity.evaluate(textContext, subject, "subject", settings.subject)
            velocity.evaluate(textContext, text, "text", emailTemplate.text)
            velocity.evaluate(htmlContext, html, "html", emailTemplate.html)
            return EmailNotification(subject.toString(), text.toString(), html.toString())
        } catch (e: Exception) {
            // Wraps every evaluation exception, including Velocity parse errors, so callers handle
            // a single type.
            throw RenderingError(e)
        }
    }

    private fun textContext(variables: Map<String, Any?>): VelocityContext {
        return VelocityContext(variables.toMutableMap())
    }

    private fun htmlContext(variables: Map<String, Any?>): VelocityContext {
        return VelocityContext(variables.map { encodeVariable(it.key, it.value) }.toMap().toMutableMap())
    }

    private fun encodeVariable(name: String, value: Any?): Pair<String, Any?> {
        val encodedValue = when (value) {
            is String -> HtmlUtils.htmlEscape(value)
            is CommentData -> encodeCommentData(value)
            is List<*> -> when {
                value.isEmpty() -> value
                // Only the first element is inspected, and a list starting with CommentData is
                // mapped as if every element were CommentData.
                value[0] is CommentData -> value.map { encodeCommentData(it as CommentData) }
                else -> throw RenderingError("${value[0]?.javaClass?.name} encoding is not supported.")
            }
            else -> value
        }

        return name to encodedValue
    }

    private fun encodeCommentData(data: CommentData): CommentData {
        // Escapes the text, creation time and author, and passes the gravatar value through
        // unchanged.
        return CommentData(
                HtmlUtils.htmlEscape(data.text),
                HtmlUtils.htmlEscape(data.createdOn),
                HtmlUtils.htmlEscape(data.createdBy),
                data.createdByGravatar
        )
    }

    /**
     * One engine per renderer, initialized once when the component is constructed and shared by
     * every render call.
     */
    internal val velocity = VelocityEngine().also {
        // Restricts the classes and methods that templates can reach through introspection
        it.setProperty("introspector.uberspect.class", SecureUberspector::class.qualifiedName)
        it.init()
    }
}
