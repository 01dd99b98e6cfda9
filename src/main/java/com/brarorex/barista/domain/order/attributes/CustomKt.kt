/*
 * Converts an optional custom request into a Custom built from its name and fields, returning null
 * when absent.
 */
@file:JvmName("CustomKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.CustomDTO

@Throws(InvalidOrderException::class)
fun Custom(dto: CustomDTO?): Custom? =
    when {
        dto == null -> null
        // The name is checked before the fields, so a blank name with no fields reports the name
        // error; field names and values are copied without blank checks.
        dto.name.isBlank() -> throw InvalidOrderException("custom name is required")
        dto.fields.isEmpty() -> throw InvalidOrderException("at least one custom field is required")
        else -> Custom(dto.name, dto.fields.map { CustomField(it.name, it.value) })
    }
