/*
 * The chosen binding option by name, with the options picked for its sub-attributes; a binding
 * without sub-attributes may leave them out.
 */
package com.brarorex.barista.web.orders.requests.dto

data class BindingDTO(
        val name: String,
        val subAttributes: List<BindingAttributeDTO>? = null
)
