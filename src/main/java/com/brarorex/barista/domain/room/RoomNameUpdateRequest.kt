/*
 * Carries the new name an operator gives a room.
 */
package com.brarorex.barista.domain.room

data class RoomNameUpdateRequest(val name: String)
