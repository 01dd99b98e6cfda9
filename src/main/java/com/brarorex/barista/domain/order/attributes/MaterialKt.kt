/*
 * Converts an optional material request into a Material, returning null when absent and rejecting
 * a blank material name; the color name and value are copied as they are.
 */
@file:JvmName("MaterialKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.MaterialDTO

@Throws(InvalidOrderException::class)
fun Material(dto: MaterialDTO?): Material? =
    when {
        dto == null -> null
        dto.name.isBlank() -> throw InvalidOrderException("Material name must not be blank.")
        else -> Material(name = dto.name, colorName = dto.colorName, colorValue = dto.colorValue)
    }
