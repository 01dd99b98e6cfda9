/*
 * Spring Data repository of rooms. Deletion is soft, so the finders below return only rooms that
 * have not been deleted, in id order; findAll and findById from JpaRepository still see every row.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param

interface RoomRepository : JpaRepository<Room, Long> {

    @Query("select r from Room r where r.deleted = false order by r.id")
    fun find(): List<Room>

    /**
     * Null for an unknown id and for a deleted room.
     */
    @Query("select r from Room r where r.id = :id and r.deleted = false")
    fun find(@Param("id") id: Long): Room?

    @Query("select r from Room r where r.type = :type and r.deleted = false order by r.id")
    fun find(@Param("type") type: Room.Type): List<Room>

    /**
     * The room that owns the settings, deleted or not; every settings entry belongs to one room.
     */
    @Query("select r from Room r join r.emailNotificationSettings s where s = :settings")
    fun find(@Param("settings") settings: EmailNotificationSettings): Room
}
