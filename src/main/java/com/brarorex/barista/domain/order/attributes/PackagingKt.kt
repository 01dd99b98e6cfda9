/*
 * Converts an optional packaging request into a Packaging, returning null when absent and
 * rejecting a blank name or an items-per-set count below one.
 */
@file:JvmName("PackagingKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.PackagingDTO

@Throws(InvalidOrderException::class)
fun Packaging(dto: PackagingDTO?): Packaging? =
    when {
        dto == null -> null
        dto.name.isBlank() -> throw InvalidOrderException("Packaging name must not be blank.")
        // A null count is allowed: it is what packaging without sets sends.
        dto.itemsPerSet != null && dto.itemsPerSet < 1 ->
            throw InvalidOrderException("Packaging items per set must be at least 1.")
        else -> Packaging(name = dto.name, itemsPerSet = dto.itemsPerSet)
    }
