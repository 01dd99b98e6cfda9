/*
 * Renames a room that has not been deleted. A blank name is refused before the room is looked up;
 * the name is stored trimmed.
 */
package com.brarorex.barista.domain.room

import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class RoomUpdateNameService(private val roomRepository: RoomRepository) {

    @Transactional
    @Throws(InvalidRoomException::class, RoomNotFoundException::class)
    fun updateName(id: Long, request: RoomNameUpdateRequest) {
        if (request.name.isBlank()) {
            throw InvalidRoomException("Room name must not be blank.")
        }
        val room = roomRepository.find(id) ?: throw RoomNotFoundException("room not found with id = $id")
        room.updateName(request.name.trim())
        roomRepository.save(room)
    }
}
