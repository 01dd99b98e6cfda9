/*
 * Imports a room's workflow statuses from a JSON file in the rooms configuration directory and
 * merges them into that room's stored order statuses. importFor reads and checks the file, loads
 * the existing statuses and matches them to configured ones by case-insensitive name. Matches are
 * updated and revived, new names become new statuses, and existing statuses missing from the file
 * are marked deleted. It then renumbers all of them and saves them in one transaction. Any failure
 * is caught, rolls that transaction back and is recorded per room in an in-memory log, which
 * importLog and hasImportErrors read back.
 */
package com.brarorex.barista.domain.orderstatus

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.common.base.MoreObjects
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.settings.LogEntry
import com.brarorex.barista.web.GrumpyReason
import java.io.IOException
import java.nio.charset.StandardCharsets
import mu.KotlinLogging
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource
import org.springframework.stereotype.Component
import org.springframework.transaction.annotation.Transactional
import org.springframework.transaction.interceptor.TransactionAspectSupport

@Component
class OrderStatusImporter(
    private val settings: ApplicationSettings,
    private val repository: OrderStatusRepository,
    private val mapper: ObjectMapper
) {
    private val log = KotlinLogging.logger { }
    /**
     * Keyed by room id and holding only the latest outcome, which each import overwrites; an entry
     * whose error is null means the import succeeded.
     */
    private val importLog = mutableMapOf<Long?, LogEntry>()

    @Synchronized
    fun importLog(roomId: Long): LogEntry? = importLog[roomId]

    fun hasImportErrors(roomId: Long): Boolean {
        val entry = importLog(roomId)
        // A room that has never been imported has no entry, so this returns false for it.
        return entry?.error != null
    }

    /**
     * Synchronized lets only one thread at a time run an import on this bean.
     */
    @Transactional
    @Synchronized
    fun importFor(room: Room) {
        // The path is <roomsConfigLocation>/<shortName>/workflow.json; a room with short name
        // lobby reads lobby/workflow.json under that directory.
        val configLocation =
            FileSystemResource("${settings.roomsConfigLocation.file.path}/${room.shortName}/workflow.json")
        try {
            if (configLocation.exists()) {
                val configured = readConfigured(configLocation)
                // This check runs before validation, so a mini room whose file lists four statuses
                // records the GrumpyReason name as its error and saves nothing.
                if (room.type == Room.Type.PUBLISHED_MINI_ROOM && configured.size > 3) {
                    importLog[room.id] = LogEntry(
                        configLocation.filename,
                        GrumpyReason.MINI_ROOM_WORKFLOW_LIMIT_EXCEEDED.name
                    )
                    log.info { "${Room.Type.PUBLISHED_MINI_ROOM} allows maximum of 3 workflow statuses," +
                            " but configuration file defines ${configured.size}: ${configured.map { it.name }}." +
                            " Configuration has not been imported."
                    }
                    return
                }
                // The validators throw IllegalStateException, which the catch below records, so an
                // invalid file leaves the stored statuses untouched.
                validate(configured)
                val existing = readExisting(room)
                val merged = merge(room, configured, existing)
                repository.saveAll(merged)
                importLog[room.id] = LogEntry(configLocation.filename, null)
            } else {
                importLog[room.id] = LogEntry(configLocation.filename, "Configuration file is missing.")
                log.warn { "Workflow configuration '$configLocation' is missing." }
            }
        } catch (e: Exception) {
            // Helpers that wrap an exception record the inner message, such as the IOException
            // text for an unreadable file; exceptions without a cause record their own message.
            val cause = e.cause ?: e
            importLog[room.id] = LogEntry(configLocation.filename, cause.message)
            // Statuses the merge already changed are not saved.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly()
            log.error(e.message, e.cause)
        }
    }

    private fun readExisting(room: Room): List<OrderStatus> {
        val existing = repository.findByRoom(room.id)
        try {
            // Existing statuses are serialised only for this log line, but a serialisation failure
            // still aborts the whole import.
            log.info { "Existing order statuses: ${mapper.writeValueAsString(existing)}" }
            return existing
        } catch (e: JsonProcessingException) {
            throw IllegalStateException("Unexpected error.", e)
        }

    }

    private fun readConfigured(config: Resource): List<ConfiguredOrderStatus> {
        try {
            // The file is read twice: once as text for the log and once by Jackson below.
            val content: String = config.file.readText(StandardCharsets.UTF_8)
            log.info { "Importing workflow configuration from `${config.file.absolutePath}`. Content:\n$content" }
            // The anonymous TypeReference keeps the generic element type, so Jackson builds
            // ConfiguredOrderStatus objects rather than maps.
            return mapper.readValue(config.file, object : TypeReference<List<ConfiguredOrderStatus>>() {})
        } catch (e: IOException) {
            throw IllegalStateException("Workflow configuration file cannot be read.", e)
        }
    }

    private fun merge(
        room: Room,
        configured: List<ConfiguredOrderStatus>,
        existing: List<OrderStatus>
    ): List<OrderStatus> {
        // File order comes first and deleted statuses follow. For example, existing [A, B, C] and
        // configured [c, D] give [C updated, D new, A, B deleted].
        val merged = addedAndRetained(room, configured, existing) +
                deletedFromConfiguration(configured, existing)
        updatePositions(merged)
        return merged
    }

    /**
     * The name is trimmed so that whitespace in the JSON cannot defeat the uniqueness check or
     * name matching.
     */
    class ConfiguredOrderStatus(
        name: String,
        val type: OrderStatusType,
        val charging: Boolean
    ) {
        val name = name.trim()

        override fun toString(): String =
            MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("type", type)
                .add("charging", charging)
                .toString()
    }

    private fun validate(statuses: List<ConfiguredOrderStatus>) {
        validateNamesAreUnique(statuses)
        validateAtLeastOneNewStatus(statuses)
        validateAtLeastOneCompletedStatus(statuses)
    }

    private fun validateNamesAreUnique(statuses: List<ConfiguredOrderStatus>) {
        // "Ready" and " ready " both become "ready", so they count as duplicates and the import
        // fails.
        val names = statuses
            .map { it.name.toLowerCase() }
            .distinct()
        if (names.size < statuses.size) {
            throw IllegalStateException(
                "Workflow configuration file must not contain statuses with the same name (case insensitive)."
            )
        }
    }

    private fun validateAtLeastOneNewStatus(statuses: List<ConfiguredOrderStatus>) {
        if (!statuses.any { it.type == OrderStatusType.New }) {
            throw IllegalStateException("Workflow configuration file must contain at least one 'New' status.")
        }
    }

    private fun validateAtLeastOneCompletedStatus(statuses: List<ConfiguredOrderStatus>) {
        if (!statuses.any { it.type == OrderStatusType.Completed }) {
            throw IllegalStateException("Workflow configuration file must contain at least one 'Completed' status.")
        }
    }

    private fun addedAndRetained(
        room: Room,
        configured: List<ConfiguredOrderStatus>,
        existing: List<OrderStatus>
    ): List<OrderStatus> =
        configured.map {
            createNewOrUpdateExisting(room, it, existing)
        }

    private fun createNewOrUpdateExisting(
        room: Room,
        configured: ConfiguredOrderStatus,
        existing: List<OrderStatus>
    ): OrderStatus {
        // Matching ignores case and the first match wins, so changing only a name's case updates
        // the existing record to the new spelling.
        val status = existing.firstOrNull { it.name.equals(configured.name, true) }
        if (status != null) {
            updateExistingStatus(status, configured)
            return status
        }
        return createNewStatus(room, configured)
    }

    private fun createNewStatus(
        room: Room,
        configured: ConfiguredOrderStatus
    ): OrderStatus = try {
        OrderStatus(room, configured.name, configured.type, configured.charging)
    } catch (e: InvalidOrderStatusException) {
        throw IllegalStateException(
            String.format(
                "Cannot create status form %s.",
                configured
            )
        )
    }

    private fun updateExistingStatus(
        existing: OrderStatus,
        configured: ConfiguredOrderStatus
    ) {
        try {
            existing.update(configured.name, configured.type, configured.charging)
            // A status that was marked deleted in an earlier import becomes active again when its
            // name reappears in the file.
            existing.undelete()
        } catch (e: InvalidOrderStatusException) {
            throw IllegalStateException(
                String.format(
                    "Cannot update %s with %s.",
                    existing,
                    configured
                )
            )
        }
    }

    private fun deletedFromConfiguration(
        configured: List<ConfiguredOrderStatus>,
        existing: List<OrderStatus>
    ): List<OrderStatus> {
        // Every existing status with no configured name match, including ones already deleted, is
        // marked deleted again.
        val deleted = existing.filter { status ->
            configured.none { it.name.equals(status.name, true) }
        }
        deleted.forEach { it.delete() }
        return deleted
    }

    private fun updatePositions(merged: List<OrderStatus>) {
        merged.forEachIndexed { index, status ->
            // Deleted statuses are moved behind all active ones.
            val position = if (status.isDeleted) 1000000 else index + 1
            status.changePosition(position)
        }
    }
}
