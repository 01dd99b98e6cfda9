/*
 * Asks the print server to take an amount off an account on behalf of a user: the user's own
 * account (PERSONAL, where accountId is the user's id) or a shared account (SHARED, where
 * accountId is the shared account's id). The comment tells what the charge is for.
 */
package com.brarorex.barista.integration

import com.brarorex.barista.integration.domain.AccountType
import java.math.BigDecimal

data class PapercutChargeRequest(
    val userId: Long,
    val accountType: AccountType,
    val accountId: Long,
    val amount: BigDecimal,
    val comment: String? = null
)
