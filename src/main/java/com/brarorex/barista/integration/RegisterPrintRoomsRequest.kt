/*
 * Tells the print server which print rooms this program runs, so it can list and link them; each
 * room is sent with its id and name.
 */
package com.brarorex.barista.integration

data class RegisterPrintRoomsRequest(val printRooms: List<PrintRoom>) {

    data class PrintRoom(val id: Long, val name: String)
}
