/*
 * Renders one comment notification with the real templates in config/email-notifications. The
 * settings carry a custom subject and message, and the variables hold HTML-like text, ampersands
 * and a link with a query string. The subject and plain text keep every value as given, while the
 * HTML body escapes variables, the room's message, comment authors, comment texts and the link
 * attribute.
 */
package com.brarorex.barista.domain.emailnotification

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.comment.CommentNotificationService.CommentData
import com.brarorex.barista.domain.emailnotification.template.EmailTemplateRepository
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType.CUSTOMER_RECEIVED_OPERATOR_COMMENT
import org.junit.Assert.assertEquals
import org.junit.Test
import org.springframework.core.io.FileSystemResource

class EmailRendererTest {

    private val renderer = EmailRenderer(EmailTemplateRepository(
        ApplicationSettings(emailTemplatesLocation = FileSystemResource("config/email-notifications"))))

    @Test
    fun `the HTML body escapes the variables, the room's message and the comments, the subject and text do not`() {
        val settings = EmailNotificationSettings(CUSTOMER_RECEIVED_OPERATOR_COMMENT).apply {
            // The dollar signs are escaped for Kotlin, so the settings hold the template
            // references $roomName and $customerName.
            subject = "News from \$roomName"
            message = "Hi <b>\$customerName</b>"
        }
        // The first three CommentData values are the text, time and author; the text body shows
        // them as author, time and a colon, then the text on the next line.
        val email = renderer.render(settings, mapOf(
            "customerName" to "Ann & Co",
            "roomName" to "<Print room>",
            "orderLink" to "http://host/orders/2?a=1&b=2",
            "comment" to CommentData("Use <i>thick</i> paper", "2024/01/02 10:00", "Olivia <Op>", "abc"),
            "previousComments" to listOf(CommentData("Thin & cheap?", "2024/01/01 09:00", "Ann"))))

        assertEquals("News from <Print room>", email.subject)
        assert("Hi <b>Ann & Co</b>" in email.text && "Olivia <Op>, 2024/01/02 10:00:\nUse <i>thick</i> paper" in email.text)
        assert("Thin & cheap?" in email.text)
        // The room's message is escaped as a whole, so its own b tags show as text in the HTML.
        assert("Hi &lt;b&gt;Ann &amp; Co&lt;/b&gt;" in email.html)
        assert("<b>Olivia &lt;Op&gt;</b>" in email.html && "Use &lt;i&gt;thick&lt;/i&gt; paper" in email.html)
        // The ampersand in the link's query is escaped inside the href attribute as well.
        assert("Thin &amp; cheap?" in email.html && "href=\"http://host/orders/2?a=1&amp;b=2\"" in email.html)
    }
}
