/*
 * Runs SendEmailNotificationService with the real renderer and templates, a JavaMail sender and a
 * mocked PapercutService that supplies the SMTP settings. A GreenMail rule on a free local port
 * receives whatever is sent. One case checks the delivered subject, sender and recipient; the
 * other goes through each status that stops a mail before or during sending. process returns these
 * statuses rather than throwing, so each case compares return values.
 */
package com.brarorex.barista.domain.emailnotification

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus.ERROR_MISSING_TEMPLATE
import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus.ERROR_RENDERING
import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus.ERROR_SENDING
import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus.ERROR_USER_MISSING_EMAIL
import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus.OFF
import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus.SENT
import com.brarorex.barista.domain.emailnotification.template.EmailTemplateRepository
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType.CUSTOMER_ORDER_SUBMITTED
import com.brarorex.barista.integration.PapercutService
import com.brarorex.barista.integration.domain.EmailSettings
import com.icegreen.greenmail.junit.GreenMailRule
import com.icegreen.greenmail.util.ServerSetup
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.springframework.core.io.FileSystemResource
import java.io.File
import java.net.ServerSocket

class SendEmailNotificationServiceTest {

    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val mail = GreenMailRule(ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP))

    private val papercut = mock(PapercutService::class.java)
    /**
     * Values for the variables of the order-submitted mail; the subject checked below shows
     * productName and roomName in use.
     */
    private val data = mapOf("customerName" to "Ann", "roomName" to "Print room", "productName" to "Booklet",
        "homeLink" to "http://host/customer", "orderLink" to "http://host/customer/rooms/1/orders/2")

    private fun freePort() = ServerSocket(0).use { it.localPort }

    /**
     * Uses the real template folder by default; the refusal case passes the empty temporary folder
     * instead, so no template is found.
     */
    private fun service(templates: File = File("config/email-notifications")) = SendEmailNotificationService(
        EmailRenderer(EmailTemplateRepository(ApplicationSettings(emailTemplatesLocation = FileSystemResource(templates)))),
        EmailSender(JavaMailSenderFactory(), papercut))

    /**
     * A subject given here replaces the settings' own one; the rendering-error case depends on
     * this.
     */
    private fun settings(enabled: Boolean = true, subject: String? = null) =
        EmailNotificationSettings(CUSTOMER_ORDER_SUBMITTED, enabled).apply { subject?.let { this.subject = it } }

    /**
     * Only the host, port and sender address are set, and the sender address becomes the mail's
     * From.
     */
    private fun smtp(port: Int) = EmailSettings(host = "127.0.0.1", port = port, fromAddress = "room@example.test")

    @Test
    fun `an email is sent through the print server's SMTP settings`() {
        `when`(papercut.emailSettings()).thenReturn(smtp(mail.smtp.port))

        assertEquals(SENT, service().process("ann@example.test", settings(), data))

        val message = mail.receivedMessages.single()
        assertEquals("Your Booklet order has been submitted to Print room.", message.subject)
        assertEquals("room@example.test", message.from.single().toString())
        assertEquals("ann@example.test", message.allRecipients.single().toString())
    }

    @Test
    fun `each reason for not sending has its status and sends nothing`() {
        `when`(papercut.emailSettings()).thenReturn(smtp(mail.smtp.port))
        // Disabled settings give OFF.
        assertEquals(OFF, service().process("ann@example.test", settings(enabled = false), data))
        // A null or blank address gives ERROR_USER_MISSING_EMAIL.
        assertEquals(ERROR_USER_MISSING_EMAIL, service().process(null, settings(), data))
        assertEquals(ERROR_USER_MISSING_EMAIL, service().process(" ", settings(), data))
        // The empty temporary folder has no template for this type, which gives
        // ERROR_MISSING_TEMPLATE.
        assertEquals(ERROR_MISSING_TEMPLATE, service(folder.root).process("ann@example.test", settings(), data))
        // An unclosed #if( in the subject makes rendering fail with ERROR_RENDERING.
        assertEquals(ERROR_RENDERING, service().process("ann@example.test", settings(subject = "#if("), data))

        // A port that was just freed has no server listening, so the connection fails with
        // ERROR_SENDING; having no SMTP settings at all gives the same status.
        `when`(papercut.emailSettings()).thenReturn(smtp(freePort()))
        assertEquals(ERROR_SENDING, service().process("ann@example.test", settings(), data))
        `when`(papercut.emailSettings()).thenReturn(null)
        assertEquals(ERROR_SENDING, service().process("ann@example.test", settings(), data))

        // None of the refused cases put anything in the sink.
        assertEquals(0, mail.receivedMessages.size)
    }
}
