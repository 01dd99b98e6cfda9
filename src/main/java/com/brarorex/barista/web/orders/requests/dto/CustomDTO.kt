/*
 * A custom attribute as the client fills it in: the attribute's name and its fields with their
 * values. Used for both the customer's custom attribute and the operator-only one.
 */
package com.brarorex.barista.web.orders.requests.dto

data class CustomDTO(
        val name: String,
        val fields: List<CustomFieldDTO>
)
