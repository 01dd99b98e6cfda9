/*
 * Persists one status of a room's order workflow: its name, type, whether orders in it must be
 * charged, its place in the workflow and a soft-delete flag. The workflow importer creates,
 * updates, deletes, revives and renumbers statuses; orders keep pointing at deleted ones.
 */
package com.brarorex.barista.domain.orderstatus

import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.room.Room
import com.fasterxml.jackson.annotation.JsonIgnore
import com.google.common.base.MoreObjects
import javax.persistence.Basic
import javax.persistence.Entity
import javax.persistence.EnumType
import javax.persistence.Enumerated
import javax.persistence.ManyToOne
import javax.persistence.Table

/**
 * A new status is active and has position 0 until the importer numbers it. The constructor and
 * update both throw InvalidOrderStatusException for a blank name.
 */
@Entity
@Table(name = "order_status")
class OrderStatus(
    room: Room,
    name: String,
    type: OrderStatusType,
    isCharging: Boolean = false
) : BaristaEntity() {

    // The room is left out of JSON, which only the importer's log line produces.
    @JsonIgnore
    @ManyToOne(optional = false)
    val room: Room = room

    @Basic(optional = false)
    var name: String = name
        private set

    @Enumerated(EnumType.STRING)
    @Basic(optional = false)
    var type: OrderStatusType = type
        private set

    @Basic
    var isCharging: Boolean = isCharging
        private set

    @Basic
    var isDeleted: Boolean = false
        private set

    @Basic
    var position: Int = 0
        private set

    init {
        validate()
    }

    @Throws(InvalidOrderStatusException::class)
    fun update(name: String, type: OrderStatusType, isCharging: Boolean) {
        this.name = name
        this.type = type
        this.isCharging = isCharging
        validate()
    }

    fun delete() {
        isDeleted = true
    }

    fun undelete() {
        isDeleted = false
    }

    fun changePosition(position: Int) {
        this.position = position
    }

    private fun validate() {
        if (name.isBlank()) {
            throw InvalidOrderStatusException("order status name must not be blank")
        }
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("room", room.id)
            .add("name", name)
            .add("type", type)
            .add("isCharging", isCharging)
            .add("isDeleted", isDeleted)
            .add("position", position)
            .toString()
    }
}
