/*
 * One paper stock of a product: size, type and colour, which orders record, with an optional
 * description and image and a cost that defaults to zero.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import java.math.BigDecimal

data class PaperStockOption(
        val size: String,
        val type: String,
        val color: String,
        val description: String? = null,
        val image: String? = null,
        val cost: BigDecimal = BigDecimal.ZERO) {

    companion object {
        @JvmStatic
        @JsonCreator
        fun of(
                size: String,
                type: String,
                color: String,
                description: String? = null,
                image: String? = null,
                cost: BigDecimal = BigDecimal.ZERO): PaperStockOption {
            AttributeValidator.validateText("Paper stock size", size)
            AttributeValidator.validateText("Paper stock type", type)
            AttributeValidator.validateText("Paper stock color", color)
            return PaperStockOption(size, type, color, description, AttributeValidator.image(image), cost)
        }
    }
}
