/*
 * The print server's licence reply as sent: the number of published rooms of each kind the
 * licence grants. A kind the licence does not mention is absent or null; License turns the reply
 * into plain counts.
 */
package com.brarorex.barista.integration.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class LicenseRaw(
    val printRooms: Int? = null,
    val fabLabs: Int? = null,
    val miniRooms: Int? = null
)
