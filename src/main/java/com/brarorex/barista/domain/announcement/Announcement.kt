/*
 * Stores an announcement's text for one room, with its creation time and, after each edit, the
 * time and user of the last change.
 */
package com.brarorex.barista.domain.announcement

import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.user.User
import java.time.Instant
import javax.persistence.Entity
import javax.persistence.Lob
import javax.persistence.ManyToOne

@Entity
class Announcement() : BaristaEntity() {

    @Lob
    lateinit var text: String
        private set

    lateinit var created: Instant
        private set

    var modified: Instant? = null
        private set

    @ManyToOne
    lateinit var room: Room
        private set

    @ManyToOne
    var modifiedBy: User? = null
        private set

    /**
     * Sets modified to the same instant as created, so a new announcement reads as modified at
     * creation while modifiedBy stays null until update runs.
     */
    constructor(text: String, room: Room) : this() {
        this.text = text
        created = Instant.now()
        modified = created
        this.room = room
    }

    fun update(text: String, modifiedBy: User) {
        this.text = text
        modified = Instant.now()
        this.modifiedBy = modifiedBy
    }

    override fun toString(): String {
        // Prints only the room's id rather than the whole Room; on a no-arg instance whose
        // lateinit fields were never set this throws.
        return "Announcement(" +
                "text=$text," +
                "roomId=${room.id}," +
                "created=$created," +
                "modified=$modified," +
                "modifiedBy=$modifiedBy" +
                ")"
    }
}
