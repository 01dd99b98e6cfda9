/*
 * Applies a partial update to stored notification settings inside one transaction.
 */
package com.brarorex.barista.domain.emailnotificationsettings

import com.brarorex.barista.web.emailnotificationsettings.UpdateEmailNotificationSettingsController
import javax.transaction.Transactional
import org.springframework.stereotype.Service

@Service
class UpdateEmailNotificationSettingsService(private val repository: EmailNotificationSettingsRepository) {

  /**
   * Null request fields leave the stored value unchanged. A non-null blank string throws
   * InvalidRequest, which rolls back the fields this call already assigned on the loaded entity.
   */
  @Transactional(rollbackOn = [InvalidRequest::class])
  @Throws(SettingsNotFound::class, InvalidRequest::class)
  fun update(id: Long, request: UpdateEmailNotificationSettingsController.UpdateRequest) {
    val settings = repository.findById(id).orElseThrow { SettingsNotFound() }
    request.enabled?.let { settings.enabled = it }
    request.subject?.let { settings.subject = checkNotBlank(it) }
    request.message?.let { settings.message = checkNotBlank(it) }
    request.actionLinkText?.let { settings.actionLinkText = checkNotBlank(it) }
    request.previousCommentsHeading?.let { settings.previousCommentsHeading = checkNotBlank(it) }
    repository.save(settings)
  }

  /**
   * Returns the value unchanged so it can be assigned inline.
   */
  private fun checkNotBlank(value: String): String {
    if (value.isBlank()) {
      throw InvalidRequest()
    }
    return value
  }

  class SettingsNotFound : Exception()

  class InvalidRequest : Exception()
}
