/*
 * Converts an optional double-sided printing request into a PrintOnBothSides and returns null when
 * the request is null.
 */
@file:JvmName("PrintOnBothSidesKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.web.orders.requests.dto.PrintOnBothSidesDTO

fun PrintOnBothSides(dto: PrintOnBothSidesDTO?): PrintOnBothSides? = dto?.let {
    PrintOnBothSides(
            enabled = dto.enabled
    )
}
