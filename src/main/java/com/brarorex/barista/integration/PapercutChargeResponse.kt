/*
 * Outcome of a charge: success with the account's balance after it, or a refusal carrying the
 * print server's first error (unknown account, balance too low and so on) and no balance.
 */
package com.brarorex.barista.integration

import com.brarorex.barista.integration.domain.PapercutError
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.math.BigDecimal

@JsonIgnoreProperties(ignoreUnknown = true)
data class PapercutChargeResponse(
    val success: Boolean,
    val balance: BigDecimal? = null,
    val error: PapercutError? = null
)
