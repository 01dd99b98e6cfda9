/*
 * Applies the same null, blank-name and empty-field rules as the Custom conversion, but builds a
 * CustomOperatorOnly from the request's name and fields.
 */
@file:JvmName("CustomOperatorOnlyKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.CustomDTO

@Throws(InvalidOrderException::class)
fun CustomOperatorOnly(dto: CustomDTO?): CustomOperatorOnly? =
        when {
            dto == null -> null
            dto.name.isBlank() -> throw InvalidOrderException("custom name is required")
            // A non-empty list is enough, since individual fields with blank names or values pass
            // through unchecked.
            dto.fields.isEmpty() -> throw InvalidOrderException("at least one custom field is required")
            else -> CustomOperatorOnly(dto.name, dto.fields.map { CustomField(it.name, it.value) })
        }
