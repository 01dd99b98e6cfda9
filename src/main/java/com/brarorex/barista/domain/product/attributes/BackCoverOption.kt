/*
 * One back cover of a product, with an optional description and image and a cost that defaults to
 * zero.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import java.math.BigDecimal

data class BackCoverOption(
        val name: String,
        val description: String? = null,
        val image: String? = null,
        val cost: BigDecimal = BigDecimal.ZERO) {

    companion object {
        @JvmStatic
        @JsonCreator
        fun of(
                name: String,
                description: String? = null,
                image: String? = null,
                cost: BigDecimal = BigDecimal.ZERO): BackCoverOption {
            AttributeValidator.validateText("Option name", name)
            return BackCoverOption(name, description, AttributeValidator.image(image), cost)
        }
    }
}
