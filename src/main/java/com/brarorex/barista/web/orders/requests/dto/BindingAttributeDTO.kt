/*
 * One chosen sub-attribute of a binding: the attribute's name and the name of the option picked
 * for it.
 */
package com.brarorex.barista.web.orders.requests.dto

data class BindingAttributeDTO(
        val name: String,
        val value: String
)
