/*
 * Lists a room's email notification settings for operators, in the order of EmailNotificationType,
 * each with the variables its type offers to the texts. An unknown or deleted room answers 404.
 */
package com.brarorex.barista.web.emailnotificationsettings

import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import com.brarorex.barista.domain.room.RoomRepository
import com.fasterxml.jackson.annotation.JsonUnwrapped
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/rooms/{roomId}/emailNotificationSettings"], produces = ["application/json"])
class EmailNotificationSettingsController(private val roomRepository: RoomRepository) {

    @GetMapping
    @PreAuthorize("hasRole('OPERATOR')")
    fun settings(@PathVariable roomId: Long): ResponseEntity<Any> =
        roomRepository.find(roomId)?.let { room -> ResponseEntity.ok<Any>(room.emailNotificationSettings.map { SettingsResource(it) }) }
            ?: ResponseEntity.notFound().build()

    /**
     * The settings' own fields, plus the variables of their type.
     */
    class SettingsResource(@get:JsonUnwrapped val settings: EmailNotificationSettings) {
        val variables: List<String> = settings.type.variables
    }
}
