/*
 * A room as the room list shows it: its id, names and type with its published and draft product
 * counts and whether any of its configuration files failed to import. The values are copied from
 * the room when built.
 */
package com.brarorex.barista.domain.room

import com.google.common.base.MoreObjects
import org.springframework.hateoas.Identifiable

class RoomOverview(
        room: Room,
        val productsPublishedCount: Int,
        val productsDraftCount: Int,
        val hasConfigurationErrors: Boolean) : Identifiable<Long> {

    private val id: Long = room.id

    val shortName: String = room.shortName

    val name: String = room.name

    val type: Room.Type = room.type

    override fun getId(): Long {
        return id
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("shortName", shortName)
                .add("name", name)
                .add("type", type)
                .add("productsPublishedCount", productsPublishedCount)
                .add("productsDraftCount", productsDraftCount)
                .add("hasConfigurationErrors", hasConfigurationErrors)
                .toString()
    }
}
