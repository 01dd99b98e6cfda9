/*
 * Validates a charge for an order, where the charged total is the base amount plus an optional
 * signed adjustment. Nothing in the class runs validate() on its own, so callers must invoke it;
 * it throws InvalidChargeRequest at the first rule that fails.
 */
package com.brarorex.barista.web.charging

import java.math.BigDecimal
import java.math.RoundingMode

data class ChargeRequest(
        val orderId: Long,
        val amount: BigDecimal,
        val adjustment: BigDecimal? = null,
        val adjustmentReason: String? = null,
) {
    /**
     * A null adjustment leaves the total equal to amount; amount 10.00 with adjustment -2.50 gives
     * 7.50.
     */
    val totalAmount: BigDecimal
        get() = if (adjustment == null) amount else amount + adjustment

    fun validate() {
        // Bounds on the adjustment alone are checked before any total check, so an out-of-range
        // adjustment reports as invalid.
        if (adjustment != null &&
            (adjustment > BigDecimal.valueOf(999999999999L) ||
                    adjustment < BigDecimal.valueOf(-999999999999L)))
            throw InvalidChargeRequest("Adjustment is invalid.")

        if (totalAmount < BigDecimal.ZERO)
            throw InvalidChargeRequest("Total amount (amount plus any adjustment) must not be negative.")
        if (totalAmount > BigDecimal.valueOf(999999999999L))
            throw InvalidChargeRequest("Total amount (amount plus any adjustment) is too large.")
        // More than 5 decimal places is only allowed if the extra digits are trailing zeros
        if (totalAmount.scale() > 5) {
            // compareTo ignores scale: 1.2345600 rounds to 1.23456 and passes, while 1.234561
            // rounds to 1.23456 and is rejected.
            val scaledTotal = totalAmount.setScale(5, RoundingMode.HALF_UP)
            if (totalAmount.compareTo(scaledTotal) != 0)
                throw InvalidChargeRequest("Total amount (amount plus any adjustment) is not a valid currency value.")
        }
        if (adjustment != null) {
            // Any non-null adjustment needs a reason, even zero.
            if (adjustmentReason.isNullOrBlank())
                throw InvalidChargeRequest("Adjustment reason is required")
        }
    }

    class InvalidChargeRequest(message: String?) : RuntimeException(message)
}
