/*
 * Turns a RoomOverview into a Spring HATEOAS resource for JSON output. Each value is read from the
 * overview once, when the resource is constructed, and never changes afterwards. Links added
 * through ResourceSupport are written next to these values.
 */
package com.brarorex.barista.web.room.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomOverview
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

/**
 * Sets the HAL keys under which this resource is embedded: "room" for one, "rooms" for a
 * collection.
 */
@Relation(value = "room", collectionRelation = "rooms")
class RoomResource(entity: RoomOverview) : ResourceSupport() {

    @JsonProperty
    private val id: Long = entity.id

    @JsonProperty
    private val shortName: String = entity.shortName

    @JsonProperty
    private val name: String = entity.name

    @JsonProperty
    private val productsPublishedCount: Int = entity.productsPublishedCount

    @JsonProperty
    private val productsDraftCount: Int = entity.productsDraftCount

    @JsonProperty
    private val hasConfigurationErrors: Boolean = entity.hasConfigurationErrors

    @JsonProperty
    private val type: Room.Type = entity.type

    /**
     * Lists only the copied values; inherited links are left out.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("shortName", shortName)
                .add("name", name)
                .add("productsPublishedCount", productsPublishedCount)
                .add("productsDraftCount", productsDraftCount)
                .add("hasConfigurationErrors", hasConfigurationErrors)
                .add("type", type)
                .toString()
    }
}
