/*
 * Converts an optional copies request into Copies, returning null when absent and rejecting
 * quantities out of range.
 */
@file:JvmName("CopiesKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.CopiesDTO

@Throws(InvalidOrderException::class)
fun Copies(dto: CopiesDTO?): Copies? =
    when {
        dto == null -> null
        // The allowed range is 1 to 9999999 inclusive: 0 and 10000000 both throw, while 9999999
        // passes.
        dto.quantity <= 0 || dto.quantity > 9999999 -> {
            throw InvalidOrderException("Copies quantity has to be between 1 and 9,999,999.")
        }
        else -> Copies(dto.quantity)
    }
