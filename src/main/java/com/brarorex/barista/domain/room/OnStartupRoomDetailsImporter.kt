/*
 * When the application starts, loads the details file of every room into RoomDetailsRepository's
 * cache.
 */
package com.brarorex.barista.domain.room

import javax.annotation.PostConstruct
import org.springframework.stereotype.Component

@Component
class OnStartupRoomDetailsImporter (private val roomRepository: RoomRepository, private val roomDetailsRepository: RoomDetailsRepository) {

    /**
     * Runs once after the bean is built. Until then, RoomDetailsRepository.find returns null for
     * every room.
     */
    @PostConstruct
    fun importAll() {
        for (room in roomRepository.find()) {
            roomDetailsRepository.importFor(room)
        }
    }
}
