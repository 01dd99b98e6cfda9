/*
 * Holds a packaging option resolved against the product definition: name, description and cost
 * from the definition, and the number of items per set from the request.
 */
package com.brarorex.barista.domain.cost

import java.math.BigDecimal

data class PackagingCostInput(
        val name: String,
        val description: String? = null,
        val itemsPerSet: Int? = null,
        val cost: BigDecimal = BigDecimal.ZERO
)
