/*
 * The chosen packaging option by name, with the number of items per set when the option asks
 * for it (null otherwise).
 */
package com.brarorex.barista.web.orders.requests.dto

data class PackagingDTO(
        val name: String,
        val itemsPerSet: Int? = null
)
