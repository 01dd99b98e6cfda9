/*
 * Loads each room's delivery-options.json, both at startup and on demand, and parses it with
 * Jackson into a list of DeliveryOption. It stores each list in the delivery option repository and
 * keeps a per-room LogEntry that records success or the reason for failure. importAll runs after
 * construction for every room, and importFor re-parses a single room. Parsing happens outside the
 * lock, while the repository write and the log update share the instance lock. Every failure saves
 * an empty list for the room instead of throwing.
 */
package com.brarorex.barista.domain.deliveryoption

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.domain.settings.LogEntry
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Component
import java.io.File
import java.io.IOException
import javax.annotation.PostConstruct

/**
 * Imports Delivery Options configuration files during the application bootstrap.
 */
@Component
class DeliveryOptionsImporter(
        private val settings: ApplicationSettings,
        private val roomRepository: RoomRepository,
        private val deliveryOptionRepository: DeliveryOptionRepository,
        private val mapper: ObjectMapper) {

    private val log = LoggerFactory.getLogger(DeliveryOptionsImporter::class.java)
    private val importLog = mutableMapOf<Long, LogEntry>()

    @PostConstruct
    fun importAll() {
        // Pairs each room id with its parsed options and log entry; failed rooms still get an
        // entry, because errors produce an empty list rather than an exception.
        val imported = roomRepository.find()
                .map { it.id to parseConfigurationFileFor(it) }
                .toMap()

        synchronized(this) {
            // Saves all rooms in one call, then updates the log, under the same lock importFor
            // uses, so a single-room import cannot interleave between the two writes.
            deliveryOptionRepository.save(imported.mapValues { it.value.first })
            importLog.putAll(imported.mapValues { it.value.second })
        }
    }

    /**
     * Imports the Delivery Options from the configuration file for a particular [Room].
     * The repository will contain the most recent parsed delivery options.
     */
    fun importFor(roomId: Long) {
        // Throws NullPointerException if no room has this id.
        val room = roomRepository.find(roomId)!!
        val (deliveryOptions, logEntry) = parseConfigurationFileFor(room)
        synchronized(this) {
            deliveryOptionRepository.save(roomId, deliveryOptions)
            importLog[roomId] = logEntry
        }
    }

    fun importLog(roomId: Long) = synchronized(this) { importLog[roomId] }

    /**
     * False when the room has no log entry yet; true only when its entry carries an error message.
     */
    fun hasImportErrors(roomId: Long) = importLog(roomId)?.let { it.error != null } == true

    private fun parseConfigurationFileFor(room: Room): Pair<List<DeliveryOption>, LogEntry> {
        val configFile = try {
            // Resolves to <rooms config location>/<room shortName>/delivery-options.json; an
            // IOException while resolving the location is reported as a missing file.
            File(settings.roomsConfigLocation.file, "${room.shortName}/delivery-options.json")
        } catch (e: IOException) {
            log.warn("'{}' directory is missing.", settings.roomsConfigLocation)
            return emptyList<DeliveryOption>() to
                    importError("Configuration file is missing")
        }

        if (!configFile.exists()) {
            log.warn("Delivery options configuration '{}' is missing.", configFile)
            return emptyList<DeliveryOption>() to
                    importError("Configuration file is missing")
        }

        return try {
            log.info("Importing delivery options from '" + configFile.absolutePath + "'")
            val contentType = mapper.typeFactory.constructCollectionType(List::class.java, DeliveryOption::class.java)
            // Expects a JSON array of DeliveryOption; malformed or mismatched content raises
            // JsonProcessingException, which is handled below.
            val options: List<DeliveryOption> = mapper.readerFor(contentType).readValue(configFile)

            // An empty array and duplicate names are both errors, so the room gets no options at
            // all rather than a partial set.
            if (options.isEmpty()) {
                log.warn("No delivery options defined for {}.", room)
                emptyList<DeliveryOption>() to importError("Configuration files has no delivery options defined.")
            } else if (!namesAreUnique(options)) {
                log.warn("Delivery options for {} has duplicated 'name' values.", room)
                emptyList<DeliveryOption>() to
                        importError("Configuration file has duplicated 'name' values.")
            } else options to importSuccess()
        } catch (e: JsonProcessingException) {
            log.warn("Delivery options for {} has invalid content.", room, e)
            emptyList<DeliveryOption>() to importError("Configuration file has invalid content.", e)
        } catch (e: IOException) {
            log.warn("Delivery options for {} cannot be read.", room, e)
            emptyList<DeliveryOption>() to importError("Configuration file cannot be read.", e)
        }
    }

    private fun namesAreUnique(deliveryOptions: List<DeliveryOption>): Boolean {
        // Names are compared without case: "Desk" and "desk" give 1 distinct value against a size
        // of 2, so the check returns false.
        return deliveryOptions.distinctBy { it.name.toLowerCase() }.size == deliveryOptions.size
    }

    private fun importSuccess() = LogEntry("delivery-options.json", null)

    private fun importError(message: String, e: Exception? = null) = if (e == null) {
        LogEntry("delivery-options.json", message)
    } else {
        // Uses the wrapped cause's message when there is one; otherwise the entry reads, for
        // example, "Configuration file cannot be read.: " followed by the message of e.
        val source: Throwable = e.cause ?: e
        LogEntry("delivery-options.json", "$message: ${source.message}")
    }

}
