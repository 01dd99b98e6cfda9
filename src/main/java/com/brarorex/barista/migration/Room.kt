/*
 * Holds room data; shortName zero-pads the id, so id 7 gives room-07.
 */
package com.brarorex.barista.migration

data class Room(val id: Long, val name: String, val numberOfProducts: Long) {
    val shortName: String
        get() = String.format("room-%02d", id)
}
