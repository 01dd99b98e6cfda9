/*
 * Carries the name of a room an operator creates.
 */
package com.brarorex.barista.domain.room

data class RoomSubmitRequest(val name: String)
