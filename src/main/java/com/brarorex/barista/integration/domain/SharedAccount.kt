/*
 * A shared account on the print server that a user may charge: its print server id, its name and
 * the pin that selects it.
 */
package com.brarorex.barista.integration.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SharedAccount(
    val id: Long,
    val name: String,
    val pin: String? = null
)
