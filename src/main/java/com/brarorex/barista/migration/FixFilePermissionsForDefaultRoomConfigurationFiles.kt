/*
 * Start-up fix, run under the production profile: makes each room's configuration folder and its
 * default files (workflow.json, delivery-options.json, room-details.md) readable, and writable by
 * the program's user, so the imports can read them, operators can edit them and a room delete can
 * remove its folder even when an installer left them read-only. Failures are logged, not thrown.
 */
package com.brarorex.barista.migration

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.room.RoomSubmitService
import java.io.File
import mu.KotlinLogging

private val log = KotlinLogging.logger {}

/**
 * Works on the default rooms configuration location (config/rooms under the working directory)
 * unless another location is given. Only the room folders directly under it and their default
 * files are touched.
 */
fun fixFilePermissionsForDefaultRoomConfigurationFiles(
    roomsConfigLocation: File = ApplicationSettings().roomsConfigLocation.file
) {
    if (!roomsConfigLocation.isDirectory) {
        log.info { "Rooms configuration location '${roomsConfigLocation.absolutePath}' does not exist. No file permissions to fix." }
        return
    }
    log.info { "Fixing file permissions of the default room configuration files under '${roomsConfigLocation.absolutePath}'." }

    val roomFolders = roomsConfigLocation.listFiles { file -> file.isDirectory }.orEmpty()
    var fixed = 0
    roomFolders.forEach { roomFolder ->
        if (makeAccessible(roomFolder, directory = true)) fixed++
        RoomSubmitService.DEFAULT_CONFIGURATION_FILES
            .map { File(roomFolder, it) }
            .filter { it.isFile }
            .forEach { if (makeAccessible(it, directory = false)) fixed++ }
    }
    log.info { "Fixed file permissions of $fixed files and folders in ${roomFolders.size} room folders." }
}

/**
 * Readable by everyone, writable by the owner; folders also traversable by everyone. Returns
 * whether the permissions could be set (they cannot on a file of another user).
 */
private fun makeAccessible(file: File, directory: Boolean): Boolean {
    val done = file.setReadable(true, false) &&
        file.setWritable(true, true) &&
        (!directory || file.setExecutable(true, false))
    if (done) {
        log.debug { "Fixed file permissions of '${file.absolutePath}'." }
    } else {
        log.warn { "Unable to fix file permissions of '${file.absolutePath}'." }
    }
    return done
}
