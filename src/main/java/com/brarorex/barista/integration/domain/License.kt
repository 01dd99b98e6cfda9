/*
 * How many rooms of each published type the licence allows: print rooms, fab labs and mini rooms.
 * Built from the print server's raw reply, where a missing or negative count grants none. Sandbox
 * rooms need no licence.
 */
package com.brarorex.barista.integration.domain

data class License(
    val rooms: Int,
    val fabLabs: Int,
    val miniRooms: Int
) {
    constructor(raw: LicenseRaw) : this(
        rooms = count(raw.printRooms),
        fabLabs = count(raw.fabLabs),
        miniRooms = count(raw.miniRooms)
    )

    private companion object {
        fun count(licensed: Int?): Int = licensed?.coerceAtLeast(0) ?: 0
    }
}
