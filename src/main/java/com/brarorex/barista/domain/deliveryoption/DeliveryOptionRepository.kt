/*
 * Keeps each room's delivery options in memory, as DeliveryOptionsImporter last read them from the
 * room's delivery-options.json. A save replaces a room's whole list; a room never imported has
 * none.
 */
package com.brarorex.barista.domain.deliveryoption

import java.util.concurrent.ConcurrentHashMap
import org.springframework.stereotype.Repository

@Repository
class DeliveryOptionRepository {

    private val deliveryOptions = ConcurrentHashMap<Long, List<DeliveryOption>>()

    /**
     * Replaces the lists of the rooms in the map and keeps those of other rooms.
     */
    fun save(deliveryOptionsByRoom: Map<Long, List<DeliveryOption>>) {
        deliveryOptions.putAll(deliveryOptionsByRoom.mapValues { it.value.toList() })
    }

    fun save(roomId: Long, roomDeliveryOptions: List<DeliveryOption>) {
        deliveryOptions[roomId] = roomDeliveryOptions.toList()
    }

    /**
     * In the file's order; empty for a room never imported or whose file failed to import.
     */
    fun find(roomId: Long): List<DeliveryOption> = deliveryOptions[roomId] ?: emptyList()

    /**
     * The name must match exactly; null when the room has no option of that name.
     */
    fun find(roomId: Long, name: String): DeliveryOption? = find(roomId).firstOrNull { it.name == name }
}
