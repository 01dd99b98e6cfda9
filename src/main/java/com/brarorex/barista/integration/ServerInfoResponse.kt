/*
 * The print server's public server information; only whether its administrator agreed to share
 * usage data is read here.
 */
package com.brarorex.barista.integration

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ServerInfoResponse(
    val shareUsageData: Boolean = false
)
