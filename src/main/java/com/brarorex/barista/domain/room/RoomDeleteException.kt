/*
 * Raised when a deleted room's configuration folder cannot be removed from disk, keeping the
 * underlying failure as its cause.
 */
package com.brarorex.barista.domain.room

class RoomDeleteException(message: String, cause: Throwable) : RuntimeException(message, cause)
