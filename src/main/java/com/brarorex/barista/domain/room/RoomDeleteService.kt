/*
 * Soft-deletes a room and then removes its configuration folder from disk. The folder location
 * comes from the rooms config path plus the room's short name.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.configuration.settings.ApplicationSettings
import java.io.IOException
import org.apache.commons.io.FileUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class RoomDeleteService(
    private val roomRepository: RoomRepository,
    private val settings: ApplicationSettings
) {
    private val log: Logger = LoggerFactory.getLogger(RoomDeleteService::class.java)

    /**
     * Throws RoomNotFoundException for an unknown id. Otherwise it marks the room deleted and
     * saves it before touching the files.
     */
    @Transactional
    @Throws(RoomNotFoundException::class)
    fun process(id: Long) {
        val room: Room? = roomRepository.find(id)

        if (room != null) {
            room.delete()
            roomRepository.save(room)
            removeConfigurationFiles(room)
        } else {
            throw RoomNotFoundException("room not found with id = $id")
        }
    }

    private fun removeConfigurationFiles(room: Room) {
        // Uses the same room-NN folder name that RoomDetailsRepository reads room-details.md from.
        val roomFolder = settings.roomsConfigLocation.file.resolve(room.shortName)

        // If there is no folder, nothing is deleted and no error is raised.
        if (roomFolder.exists()) {
            try {
                log.debug("Deleting folder for {}.", room)
                FileUtils.deleteDirectory(roomFolder)
            } catch (e: IOException) {
                // An IOException from the recursive delete is passed on as RoomDeleteException,
                // keeping its message and cause.
                throw RoomDeleteException(e.message!!, e)
            }
        }
    }
}
