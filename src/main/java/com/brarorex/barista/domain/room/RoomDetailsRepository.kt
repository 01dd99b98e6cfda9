/*
 * Caches each room's details as HTML rendered from a Markdown file in the room's config folder. It
 * also keeps a per-room log entry telling whether the import worked. importFor fills both maps,
 * and find and the log accessors only read them. A room that was never imported therefore gives
 * null from every lookup.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.settings.LogEntry
import java.io.IOException
import java.nio.file.Files
import java.util.LinkedHashMap
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource
import org.springframework.stereotype.Repository
import org.springframework.util.StringUtils

@Repository
class RoomDetailsRepository(private val settings: ApplicationSettings) {
    private val log: Logger = LoggerFactory.getLogger(RoomDetailsRepository::class.java)
    private val htmlRenderer: HtmlRenderer = HtmlRenderer.builder().build()
    private val parser: Parser = Parser.builder().build()
    /**
     * Maps room id to rendered HTML. A missing or unreadable file stores an empty string, while a
     * room never imported has no key at all.
     */
    private var detailsMap: MutableMap<Long, String?> = LinkedHashMap()
    /**
     * Maps room id to the last import result. The entry's error is null after a successful import.
     */
    private val importLog: MutableMap<Long, LogEntry?> = LinkedHashMap()

    fun importLog(roomId : Long) = importLog[roomId]
    /**
     * False both for a clean import and for a room that was never imported.
     */
    fun hasImportErrors(roomId : Long) = importLog(roomId)?.error != null

    /**
     * Imports run one at a time so the two plain LinkedHashMaps are not written concurrently.
     */
    @Synchronized
    fun importFor(room: Room) {
        var details: String? = null
        // With a config folder of /cfg and id 3, this reads /cfg/room-03/room-details.md.
        val configLocation: Resource = FileSystemResource(
            settings.roomsConfigLocation.file.path + '/' + room.shortName + "/room-details.md")

        try {
            if (configLocation.exists()) {
                log.info("Importing room details configuration from '{}'.", configLocation)

                val markdown = String(Files.readAllBytes(configLocation.file.toPath()))

                // A blank file only logs a warning. It is still rendered and recorded as a
                // success.
                if (!StringUtils.hasText(markdown)) {
                    log.warn("Room details configuration file has no content.")
                }

                val document = parser.parse(markdown)
                details = htmlRenderer.render(document)
                // Records success as the file name with no error.
                importLog[room.getId()] = LogEntry(configLocation.filename!!, null)
                log.info("Imported room details configuration successfully:\n{}", details)
            } else {
                // A missing file counts as an error in the log but still stores empty details.
                details = ""
                importLog[room.getId()] = LogEntry(configLocation.filename!!, "Configuration file is missing.")
                log.warn("Room details configuration '{}' is missing.", configLocation)
            }
        } catch (e: IOException) {
            details = ""
            // Falls back to a fixed text when the exception has no message.
            val message = e.message ?: "Configuration file cannot be read."
            importLog[room.getId()] = LogEntry(configLocation.filename!!, message)
            log.error("Unable to read room details configuration from '{}'.", configLocation, e)
        }

        // Replaces any earlier value, so a second import for the same room overwrites the first.
        detailsMap[room.getId()] = details
    }

    fun find(roomId: Long) = detailsMap[roomId]
}
