/*
 * Spring Data repository for rooms' email notification settings, looked up by id when an operator
 * updates or previews one.
 */
package com.brarorex.barista.domain.emailnotificationsettings

import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.stereotype.Repository

@Repository
interface EmailNotificationSettingsRepository : JpaRepository<EmailNotificationSettings, Long>
