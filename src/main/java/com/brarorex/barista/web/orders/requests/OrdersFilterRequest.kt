/*
 * Filters for listing or exporting a room's orders, bound from query parameters: a keyword, a
 * status id, a product id and a date range over the submitted or charged time
 * (dateRangeField=SUBMITTED|CHARGED, dateRangeStart, dateRangeEnd as ISO-8601 instants; either
 * bound may be left out). Every filter is optional.
 */
package com.brarorex.barista.web.orders.requests

import com.brarorex.barista.domain.order.OrderDateRangeFilter
import java.time.Instant

data class OrdersFilterRequest(
        val keyword: String? = null,
        val statusId: Long? = null,
        val productId: Long? = null,
        val dateRangeField: OrderDateRangeFilter.Field? = null,
        val dateRangeStart: Instant? = null,
        val dateRangeEnd: Instant? = null
) {
    /**
     * The date range applies only when a field is named; a field without either bound gives no
     * range either.
     */
    val orderDateRangeFilter: OrderDateRangeFilter?
        get() = dateRangeField
                ?.takeIf { dateRangeStart != null || dateRangeEnd != null }
                ?.let { OrderDateRangeFilter(field = it, start = dateRangeStart, end = dateRangeEnd) }
}
