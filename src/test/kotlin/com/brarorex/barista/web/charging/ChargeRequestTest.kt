/*
 * Calls ChargeRequest.validate and totalAmount directly: valid requests with and without an
 * adjustment, and for invalid ones the message of the first rule that fails, thrown as
 * InvalidChargeRequest.
 */
package com.brarorex.barista.web.charging

import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

class ChargeRequestTest {

    /**
     * The order id is always 1; amounts are given as strings so each BigDecimal keeps the scale as
     * written.
     */
    private fun request(amount: String, adjustment: String? = null, reason: String? = null) =
        ChargeRequest(1, BigDecimal(amount), adjustment?.let { BigDecimal(it) }, reason)

    @Test
    fun `the total is the amount plus the adjustment, with at most five decimal places that count`() {
        // 10.00 plus -2.50 is 7.50; assertEquals uses BigDecimal.equals, which also compares
        // scale, so the total must keep two places.
        assertEquals(BigDecimal("7.50"), request("10.00", "-2.50", "Discount").apply { validate() }.totalAmount)
        assertEquals(BigDecimal("10.00"), request("10.00").apply { validate() }.totalAmount)
        // Seven places are written, but the last two are zeros, leaving five that count, so
        // validate does not throw.
        request("1.2345600").validate()
        // A zero amount with a zero adjustment and a reason is valid.
        request("0", "0", "No change").validate()
    }

    @Test
    fun `the first rule that fails is reported`() {
        // The first request would also give a negative total of -1000000000000, yet the adjustment
        // rule is reported first. 1.00 minus 1.01 leaves -0.01. 1.234561 has six places that
        // count. A blank reason counts as missing even with a zero adjustment.
        val cases = mapOf(
            request("-2000000000000", "1000000000000", "Too much") to "Adjustment is invalid.",
            request("1.00", "-1.01", "Refund") to "Total amount (amount plus any adjustment) must not be negative.",
            request("999999999999.01") to "Total amount (amount plus any adjustment) is too large.",
            request("1.234561") to "Total amount (amount plus any adjustment) is not a valid currency value.",
            request("1.00", "0", " ") to "Adjustment reason is required")
        // A case that throws nothing, or throws another exception type, fails at the cast.
        cases.forEach { (request, message) ->
            assertEquals(message, (runCatching { request.validate() }.exceptionOrNull() as ChargeRequest.InvalidChargeRequest).message)
        }
    }
}
