/*
 * Holds a front cover option resolved against the product definition: name, description and cost
 * from the definition, and the text to print on the cover from the request.
 */
package com.brarorex.barista.domain.cost

import java.math.BigDecimal

data class FrontCoverCostInput(
        val name: String,
        val description: String? = null,
        val printOnCover: String? = null,
        val cost: BigDecimal = BigDecimal.ZERO
)
