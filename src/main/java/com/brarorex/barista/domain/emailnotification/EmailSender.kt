/*
 * Sends one email notification to a single address, using mail server settings fetched from the
 * Papercut service on every call. The settings are checked before any message is built, a mail
 * sender is made from them, and mail-layer failures surface as SendFailed.
 */
package com.brarorex.barista.domain.emailnotification

import com.brarorex.barista.integration.PapercutService
import java.nio.charset.StandardCharsets
import javax.mail.MessagingException
import org.springframework.mail.MailException
import org.springframework.mail.javamail.MimeMessageHelper
import org.springframework.stereotype.Service

@Service
class EmailSender(
    private val javaMailSenderFactory: JavaMailSenderFactory,
    private val papercutService: PapercutService) {

  /**
   * Blank recipients and missing or invalid settings fail fast as SendFailed. These are thrown
   * inside the try but neither handler catches them, so they propagate unchanged.
   */
  @Throws(SendFailed::class)
  fun send(to: String, emailNotification: EmailNotification) {
    try {
      if (to.isBlank()) {
        throw SendFailed("`to` email address must not be blank.")
      }
      val emailSettings = papercutService.emailSettings()
      if (emailSettings == null || !emailSettings.isValid) {
        throw SendFailed("Papercut email settings are invalid.")
      }

      val mailSender = javaMailSenderFactory.create(emailSettings)
      val message = mailSender.createMimeMessage()
      // Multipart mode lets setText below attach both plain-text and HTML bodies as alternatives.
      val messageHelper = MimeMessageHelper(message, true, StandardCharsets.UTF_8.name())
      messageHelper.setTo(to)
      messageHelper.setSubject(emailNotification.subject)
      // The sender address is set only when it is configured and non-blank.
      if (emailSettings.fromAddress != null && !emailSettings.fromAddress.isBlank()) {
        messageHelper.setFrom(emailSettings.fromAddress)
      }
      messageHelper.setText(emailNotification.text, emailNotification.html)
      mailSender.send(message)
    } catch (e: MessagingException) {
      throw SendFailed(e)
    } catch (e: MailException) {
      throw SendFailed(e)
    }
  }

  class SendFailed : Exception {
    constructor(cause: Throwable) : super(cause)
    constructor(message: String) : super(message)
  }
}
