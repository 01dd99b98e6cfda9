/*
 * Searches the print server's users: those whose user name or full name contains the keyword, at
 * most limit of them.
 */
package com.brarorex.barista.integration

data class UsersRequest(val keyword: String, val limit: Int)
