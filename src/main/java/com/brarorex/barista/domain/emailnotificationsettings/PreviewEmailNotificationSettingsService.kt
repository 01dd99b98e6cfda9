/*
 * Builds a preview email for stored notification settings with unsaved edits from a request
 * applied. It loads the settings, overwrites their texts with the request values, looks up the
 * room for them, and renders through EmailRenderer. The rendering uses fixed sample data whose
 * comments are partly attributed to the previewing user.
 */
package com.brarorex.barista.domain.emailnotificationsettings

import com.brarorex.barista.domain.comment.COMMENT_TIME_FORMAT
import com.brarorex.barista.domain.comment.CommentNotificationService.CommentData
import com.brarorex.barista.domain.comment.gravatarHash
import com.brarorex.barista.domain.comment.localDateTime
import com.brarorex.barista.domain.emailnotification.EmailNotification
import com.brarorex.barista.domain.emailnotification.EmailRenderer
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.web.emailnotificationsettings.PreviewEmailNotificationSettingsController
import java.time.Instant
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import org.springframework.stereotype.Service

@Service
class PreviewEmailNotificationSettingsService(
    private val emailNotificationSettingsRepository: EmailNotificationSettingsRepository,
    private val roomRepository: RoomRepository,
    private val emailRenderer: EmailRenderer
    ) {

  /**
   * Throws SettingsNotFound when no settings exist for id. The request edits change only the
   * loaded object, and no save is called here.
   */
  @Throws(SettingsNotFound::class)
  fun process(
      id: Long,
      request: PreviewEmailNotificationSettingsController.PreviewRequest,
      previewedByName: String,
      previewedByEmail: String?): EmailNotification {

    val settings = emailNotificationSettingsRepository.findById(id)
        .orElseThrow { SettingsNotFound() }

    settings.subject = request.subject
    settings.message = request.message
    settings.actionLinkText = request.actionLinkText
    settings.previousCommentsHeading = request.previousCommentsHeading

    val room = roomRepository.find(settings)

    // The current comment carries the present local time formatted with COMMENT_TIME_FORMAT, while
    // the two earlier comments are dated 24 and 25 hours back.
    val today = LocalDateTime.now().format(COMMENT_TIME_FORMAT)
    val yesterday = Instant.now().minus(24, ChronoUnit.HOURS)
    val dayBeforeYesterday = localDateTime(Instant.now().minus(25, ChronoUnit.HOURS))

    // Keys supply the values for placeholders, covering each type's variables plus links, earlier
    // comments and the gravatar hash. Both links point at #preview. When previewedByEmail is null,
    // both gravatar values are null.
    val sampleData = mapOf(
        "customerName" to "John",
        "roomName" to room.name,
        "productName" to "Booklet",
        "homeLink" to "#preview",
        "orderLink" to "#preview",
        "comment" to CommentData("All done, we'll start printing today and you'll receive your order by the due date.", today, previewedByName),
        "previousComments" to listOf(
          CommentData("No problem at all, please go ahead!", localDateTime(yesterday), "John"),
          CommentData("Hi John, the logo in your booklet is low quality. Any problem if I update it?", dayBeforeYesterday, previewedByName, previewedByEmail?.let { gravatarHash(it) })
        ),
        "commentedByGravatar" to previewedByEmail?.let { gravatarHash(it) }
    )

    return emailRenderer.render(settings, sampleData)
  }

  class SettingsNotFound : Exception()
}
