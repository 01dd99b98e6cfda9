/*
 * Converts an optional colour request into a Color and returns null when the request is null.
 */
@file:JvmName("ColorKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.web.orders.requests.dto.ColorDTO

fun Color(dto: ColorDTO?): Color? = dto?.let {
    Color(
            enabled = dto.enabled
    )
}
