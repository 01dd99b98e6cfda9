/*
 * Converts an optional front cover request into a FrontCover, returning null when absent and
 * rejecting a blank cover name; the text to print is copied as it is.
 */
@file:JvmName("FrontCoverKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.FrontCoverDTO

@Throws(InvalidOrderException::class)
fun FrontCover(dto: FrontCoverDTO?): FrontCover? =
    when {
        dto == null -> null
        dto.name.isBlank() -> throw InvalidOrderException("Front cover name must not be blank.")
        else -> FrontCover(name = dto.name, printOnCover = dto.printOnCover)
    }
