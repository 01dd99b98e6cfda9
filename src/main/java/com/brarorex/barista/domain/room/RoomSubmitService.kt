/*
 * Creates a sandbox room: saves it, gives it the default configuration files that ship with the
 * program under config/default-room/ (workflow, delivery options and room details), copied into
 * <roomsConfigLocation>/<shortName>/, and imports them as the start-up importers do. A file that
 * cannot be written shows up as an import error of the room rather than failing the request.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.deliveryoption.DeliveryOptionsImporter
import com.brarorex.barista.domain.orderstatus.OrderStatusImporter
import mu.KotlinLogging
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import org.springframework.stereotype.Service

@Service
class RoomSubmitService(
        private val roomRepository: RoomRepository,
        private val settings: ApplicationSettings,
        private val orderStatusImporter: OrderStatusImporter,
        private val deliveryOptionsImporter: DeliveryOptionsImporter,
        private val roomDetailsRepository: RoomDetailsRepository) {

    private val log = KotlinLogging.logger {}

    /**
     * The room is saved in its own transaction first, since its id names its folder; each
     * importer then runs as it does for a reload.
     */
    @Throws(InvalidRoomException::class)
    fun process(request: RoomSubmitRequest): Room {
        if (request.name.isBlank()) {
            throw InvalidRoomException("Room name must not be blank.")
        }
        val room = roomRepository.save(Room(request.copy(name = request.name.trim())))
        log.info { "Created $room." }

        writeDefaultConfigurationFiles(room)

        orderStatusImporter.importFor(room)
        deliveryOptionsImporter.importFor(room.id)
        roomDetailsRepository.importFor(room)
        return room
    }

    /**
     * A folder left by an earlier database under the same short name gets the defaults written
     * over its files.
     */
    private fun writeDefaultConfigurationFiles(room: Room) {
        val roomFolder = settings.roomsConfigLocation.file.resolve(room.shortName)
        for (fileName in DEFAULT_CONFIGURATION_FILES) {
            val source = File(DEFAULT_CONFIGURATION_LOCATION, fileName)
            val target = roomFolder.resolve(fileName)
            try {
                Files.createDirectories(roomFolder.toPath())
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
                log.debug { "Copied '$source' to '$target'." }
            } catch (e: IOException) {
                log.error(e) { "Cannot write the default configuration file '$target' for $room from '$source'." }
            }
        }
    }

    companion object {
        /**
         * Relative to the working directory, like the other configuration folders.
         */
        const val DEFAULT_CONFIGURATION_LOCATION = "config/default-room"

        val DEFAULT_CONFIGURATION_FILES = listOf("workflow.json", "delivery-options.json", "room-details.md")
    }
}
