/*
 * Persists one room's cost estimation script: a JavaScript program, with a name and an optional
 * description, that products of the same room can be pointed at. EstimateCostService runs its
 * content; the room is fixed at creation while the texts can be changed.
 */
package com.brarorex.barista.domain.cost

import com.fasterxml.jackson.annotation.JsonIgnore
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.room.Room
import javax.persistence.Basic
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.Lob
import javax.persistence.ManyToOne

@Entity
class CostEstimationScript() : BaristaEntity() {

    /**
     * Left out of JSON, so a script returned as it is does not carry its whole room.
     */
    @JsonIgnore
    @ManyToOne(optional = false)
    lateinit var room: Room
        private set

    @Basic(optional = false)
    lateinit var name: String
        private set

    @Basic
    var description: String? = null
        private set

    @Lob
    @Column(nullable = false)
    lateinit var content: String
        private set

    constructor(room: Room, name: String, description: String?, content: String) : this() {
        this.room = room
        this.name = name
        this.description = description
        this.content = content
    }

    /**
     * A null argument leaves that text as it is.
     */
    fun modify(name: String?, description: String?, content: String?) {
        name?.let { this.name = it }
        description?.let { this.description = it }
        content?.let { this.content = it }
    }

    /**
     * Prints the room's id only, and leaves the script content out.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("roomId", room.id)
                .add("name", name)
                .add("description", description)
                .toString()
    }
}
