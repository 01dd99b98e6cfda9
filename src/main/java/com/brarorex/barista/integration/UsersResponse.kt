/*
 * The users the print server found for a UsersRequest, in its order.
 */
package com.brarorex.barista.integration

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class UsersResponse(
    val users: List<UserDetailsResponse> = emptyList()
)
