/*
 * Converts an optional paper stock request into a PaperStock, returning null when absent and
 * rejecting a blank size, color or type.
 */
@file:JvmName("PaperStockKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.PaperStockDTO

@Throws(InvalidOrderException::class)
fun PaperStock(dto: PaperStockDTO?): PaperStock? =
    when {
        dto == null -> null
        dto.size.isBlank() -> throw InvalidOrderException("Paper stock size must not be blank.")
        dto.color.isBlank() -> throw InvalidOrderException("Paper stock color must not be blank.")
        dto.type.isBlank() -> throw InvalidOrderException("Paper stock type must not be blank.")
        else -> PaperStock(size = dto.size, color = dto.color, type = dto.type)
    }
