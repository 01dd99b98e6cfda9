/*
 * One proof choice of a product, with an optional description and a cost that defaults to zero.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import java.math.BigDecimal

data class ProofRequiredOption(
        val name: String,
        val description: String? = null,
        val cost: BigDecimal = BigDecimal.ZERO) {

    companion object {
        @JvmStatic
        @JsonCreator
        fun of(
                name: String,
                description: String? = null,
                cost: BigDecimal = BigDecimal.ZERO): ProofRequiredOption {
            AttributeValidator.validateText("Option name", name)
            return ProofRequiredOption(name, description, cost)
        }
    }
}
