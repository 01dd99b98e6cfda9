/*
 * Converts an optional option request into a SimpleOption, returning null when absent and
 * rejecting a blank option name.
 */
@file:JvmName("SimpleOptionKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.SimpleOptionDTO

@Throws(InvalidOrderException::class)
fun SimpleOption(dto: SimpleOptionDTO?): SimpleOption? =
    when {
        dto == null -> null
        dto.name.isBlank() -> throw InvalidOrderException("Option name must not be blank.")
        else -> SimpleOption(dto.name)
    }
