/*
 * Raised when no room that has not been deleted has the id a caller asked for.
 */
package com.brarorex.barista.domain.room

class RoomNotFoundException(message: String) : RuntimeException(message)
