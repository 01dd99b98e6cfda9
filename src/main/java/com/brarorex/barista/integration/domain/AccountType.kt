/*
 * Kind of print server account an order is charged to: the user's own account or a shared one.
 * Stored and sent by name.
 */
package com.brarorex.barista.integration.domain

enum class AccountType {
    PERSONAL,
    SHARED
}
