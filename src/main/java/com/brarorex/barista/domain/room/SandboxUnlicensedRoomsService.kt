/*
 * Enforces a license's room limits per type by moving surplus published rooms to SANDBOX. invoke
 * walks every Room.Type and, for each of the three published types, compares the number of rooms
 * of that type with the matching license count, while SANDBOX takes an empty branch and is left
 * alone. The whole pass runs in one transaction, so the type changes saved for all types commit or
 * roll back together.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.domain.room.Room.Type.PUBLISHED_FAB_LAB
import com.brarorex.barista.domain.room.Room.Type.PUBLISHED_MINI_ROOM
import com.brarorex.barista.domain.room.Room.Type.PUBLISHED_PRINT_ROOM
import com.brarorex.barista.domain.room.Room.Type.SANDBOX
import com.brarorex.barista.integration.domain.License
import mu.KotlinLogging
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class SandboxUnlicensedRoomsService(
        private val roomRepository: RoomRepository
) {

    private val log = KotlinLogging.logger {}

    @Transactional
    operator fun invoke(license: License) {
        log.info { "Checking published rooms with the license: $license" }
        Room.Type.values().forEach {
            when (it) {
                PUBLISHED_PRINT_ROOM ->
                    sanboxUnlicensed(it, license.rooms)
                PUBLISHED_FAB_LAB ->
                    sanboxUnlicensed(it, license.fabLabs)
                PUBLISHED_MINI_ROOM ->
                    sanboxUnlicensed(it, license.miniRooms)
                SANDBOX -> Unit
            }
        }
    }

    private fun sanboxUnlicensed(type: Room.Type, licensed: Int) {
        val rooms = roomRepository.find(type)
        val published = rooms.size
        // For example, 5 print rooms with license.rooms = 3 gives unlicensed = 2, so after sorting
        // by lastPublishedOn and then id, the first 3 are kept and the last 2 become SANDBOX; when
        // the count is at or under the limit, nothing is saved.
        val unlicensed = published - licensed
        if (unlicensed > 0) {
            // The earliest published rooms stay licensed; the rest are moved to the sandbox
            val list = rooms.sortedWith(compareBy({ it.lastPublishedOn }, { it.id }))
                    .drop(licensed)
                    .map { it.apply { updateType(SANDBOX) } }
            roomRepository.saveAll(list)
            log.info {
                "Found " +
                        "$unlicensed unlicensed rooms [$type] out of $published published. " +
                        "Sandboxing $list."
            }
        } else {
            log.info {
                "All $published published rooms [$type] are licensed."
            }
        }
    }
}
