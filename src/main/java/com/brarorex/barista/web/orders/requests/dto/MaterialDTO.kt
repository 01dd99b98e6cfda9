/*
 * The chosen material by name, with the name and value of its colour when the material option
 * has one.
 */
package com.brarorex.barista.web.orders.requests.dto

data class MaterialDTO(
        val name: String,
        val colorName: String? = null,
        val colorValue: String? = null
)
