/*
 * One field of a custom attribute: its name and the value entered or option picked for it.
 */
package com.brarorex.barista.web.orders.requests.dto

data class CustomFieldDTO(
        val name: String,
        val value: String
)
