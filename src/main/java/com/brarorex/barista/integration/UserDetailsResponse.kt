/*
 * One user as the print server knows it: its id there (the local User's externalId), its user
 * name, full name and email, and whether the user operates print rooms.
 */
package com.brarorex.barista.integration

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class UserDetailsResponse(
    val id: Long,
    val username: String,
    val fullName: String? = null,
    val email: String? = null,
    val operator: Boolean = false
)
