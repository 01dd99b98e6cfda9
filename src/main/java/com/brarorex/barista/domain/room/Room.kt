/*
 * Persistent room entity holding its name, its type lifecycle and its email notification settings.
 * A new room is built from a RoomSubmitRequest and always starts as SANDBOX with one settings
 * entry per notification type. Deletion is soft: the row stays and is only flagged with a
 * timestamp. The short name built from the id names the room's folder on disk, which the delete
 * and details code both rely on.
 */
package com.brarorex.barista.domain.room

import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import java.time.Instant
import java.util.SortedSet
import javax.persistence.Basic
import javax.persistence.CascadeType
import javax.persistence.Entity
import javax.persistence.EnumType
import javax.persistence.Enumerated
import javax.persistence.FetchType
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.OneToMany
import javax.persistence.OrderBy
import javax.persistence.TableGenerator
import org.springframework.hateoas.Identifiable

/**
 * The no-argument constructor lets JPA build instances before it fills in the fields.
 */
@Entity
class Room() : Identifiable<Long> {
    /**
     * Ids come from the room_id row of the hibernate_sequences table, one value per insert because
     * allocationSize is 1.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "roomId")
    @TableGenerator(name = "roomId",
            table = "hibernate_sequences",
            pkColumnName = "sequence_name",
            valueColumnName = "next_val",
            pkColumnValue = "room_id",
            allocationSize = 1)
    /**
     * Stays 0 until an id is assigned. After that, shortName turns id 7 into room-07 and id 123
     * into room-123.
     */
    private var id: Long = 0

    @Basic
    lateinit var name: String
        private set

    @Basic
    var deleted: Boolean = false
        private set

    @Enumerated(EnumType.STRING)
    lateinit var type: Type
        private set

    @Basic
    lateinit var createdOn: Instant
        private set

    @Basic
    var lastPublishedOn: Instant? = null
        private set

    @Basic
    var deletedOn: Instant? = null
        private set

    /**
     * The room owns its settings. They load with the room, get saved and removed with it, and drop
     * from the database when taken out of the set.
     */
    @OneToMany(cascade = [CascadeType.ALL], fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinColumn(name = "room_id", nullable = false, updatable = false)
    @OrderBy("type")
    lateinit var emailNotificationSettings: SortedSet<EmailNotificationSettings>
        private set

    // Not persisted; derived from the id once one has been assigned
    @Transient
    val shortName : String = ""
        get() = if (id == 0L) field else "room-%02d".format(id)

    /**
     * Calling this again does nothing, so deletedOn keeps the time of the first call.
     */
    fun delete() {
        if (!deleted) {
            deleted = true
            deletedOn = Instant.now()
        }
    }

    /**
     * Only the move out of SANDBOX stamps lastPublishedOn. Going back to SANDBOX keeps the old
     * stamp.
     */
    fun updateType(type: Type) {
        if (this.type == Type.SANDBOX && type !== Type.SANDBOX) {
            lastPublishedOn = Instant.now()
        }

        this.type = type
    }

    fun updateName(name: String) {
        this.name = name
    }

    /**
     * Throws NoSuchElementException if the room has no entry for the type. The request constructor
     * creates one for every type.
     */
    fun notificationSettings(type: EmailNotificationType): EmailNotificationSettings {
        return emailNotificationSettings.first { it.type == type }
    }

    override fun getId(): Long {
        return id
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("shortName", shortName)
            .add("name", name)
            .add("deleted", deleted)
            .add("type", type)
            .add("createdOn", createdOn)
            .add("lastPublishedOn", lastPublishedOn)
            .add("deletedOn", deletedOn)
            .toString()
    }

    /**
     * Every EmailNotificationType gets a default settings entry, kept sorted in a set.
     */
    constructor(roomSubmitRequest: RoomSubmitRequest): this() {
        this.name = roomSubmitRequest.name
        this.type = Type.SANDBOX
        this.createdOn = Instant.now()
        this.emailNotificationSettings = EmailNotificationType.values().map { EmailNotificationSettings(it) }.toSortedSet()
    }

    enum class Type {
        SANDBOX,
        PUBLISHED_PRINT_ROOM,
        PUBLISHED_FAB_LAB,
        PUBLISHED_MINI_ROOM
    }
}
