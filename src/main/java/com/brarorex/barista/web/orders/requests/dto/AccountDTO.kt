/*
 * The account an order is charged to, as the client sends it: the print server's account id, its
 * type, and a name, which a shared account must carry (see the Account factory).
 */
package com.brarorex.barista.web.orders.requests.dto

import com.brarorex.barista.integration.domain.AccountType

data class AccountDTO(
        val id: Long,
        val type: AccountType,
        val name: String? = null
)
