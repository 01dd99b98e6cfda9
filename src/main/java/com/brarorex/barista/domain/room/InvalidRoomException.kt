/*
 * Raised when a room request cannot be accepted, such as a blank room name.
 */
package com.brarorex.barista.domain.room

class InvalidRoomException(message: String) : RuntimeException(message)
