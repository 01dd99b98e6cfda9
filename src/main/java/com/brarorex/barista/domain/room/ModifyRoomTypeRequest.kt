/*
 * Carries the room type a caller asks a room to switch to.
 */
package com.brarorex.barista.domain.room

data class ModifyRoomTypeRequest(val type: Room.Type)
