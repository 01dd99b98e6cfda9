/*
 * Asks the print server for one user's details by the print server's own user id.
 */
package com.brarorex.barista.integration

data class UserDetailsRequest(val userId: Long)
