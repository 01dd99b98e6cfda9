/*
 * Holds a binding name, its resolved sub-attributes and its cost.
 */
package com.brarorex.barista.domain.cost

import java.math.BigDecimal

data class BindingCostInput(
        val name: String,
        val attributes: List<BindingAttributeCostInput>? = null,
        val cost: BigDecimal = BigDecimal.ZERO
)
