/*
 * A date range that narrows a list of orders by their submitted or their charged time. Either
 * bound may be left open, and both bounds are inclusive. A range whose start comes after its end
 * is refused with InvalidDateRangeException when it is built.
 */
package com.brarorex.barista.domain.order

import java.time.Instant

class OrderDateRangeFilter(
        val field: Field,
        val start: Instant? = null,
        val end: Instant? = null
) {

    init {
        if (start != null && end != null && start.isAfter(end)) {
            throw InvalidDateRangeException("The start of the date range ($start) must not be after its end ($end).")
        }
    }

    enum class Field {
        SUBMITTED,
        CHARGED
    }

    override fun toString(): String = "OrderDateRangeFilter(field=$field, start=$start, end=$end)"
}
