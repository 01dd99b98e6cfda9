/*
 * Startup migration that gives every room with no email notification settings one setting per
 * EmailNotificationType. Each setting is enabled or disabled from a single configuration flag.
 * Rooms that already have any settings are skipped entirely, so repeated runs add nothing.
 */
package com.brarorex.barista.migration

import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import com.brarorex.barista.domain.room.RoomRepository
import mu.KotlinLogging
import org.springframework.context.ApplicationContext

private val log = KotlinLogging.logger {}

 /**
  * Creates default email notification settings for each room that has none,
  * enabled according to the "email-notifications.enabled" property (true when not set).
  */
fun migrateEmailNotificationSettings(applicationContext: ApplicationContext) {
    val roomRepository = applicationContext.getBean(RoomRepository::class.java)
    // Missing configuration defaults to enabled, so every default setting starts switched on.
    val enabled = applicationContext.environment.getProperty("email-notifications.enabled", Boolean::class.java, true)
    
    // Only rooms with an empty settings collection qualify; a room with some but not all types
    // gets no additions.
    val roomsToMigrate = roomRepository.findAll().filter { it.emailNotificationSettings.isEmpty() }
    if (roomsToMigrate.isNotEmpty()) {
        log.info { "Migrating email notification settings..." }

        roomsToMigrate.forEach {
            it.emailNotificationSettings.addAll(defaultSettings(enabled))
            // Each room is saved on its own as it is updated, not in a single batch.
            roomRepository.save(it)
        }

        log.info { "Migrating email notification settings complete" }
    }

}

/**
 * Builds a new list for each call, so rooms never share EmailNotificationSettings instances.
 */
private fun defaultSettings(enabled: Boolean) = EmailNotificationType.values().map { EmailNotificationSettings(type = it, enabled = enabled) }
