/*
 * Models one selectable option with an optional description, an optional image and a cost that
 * defaults to zero; JSON creation goes through a validating factory.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import java.math.BigDecimal

data class SimpleOption(
        val name: String,
        val description: String? = null,
        val image: String? = null,
        val cost: BigDecimal = BigDecimal.ZERO
) {
    companion object {

        @JvmStatic
        @JsonCreator
        fun of(
                name: String,
                description: String? = null,
                image: String? = null,
                cost: BigDecimal = BigDecimal.ZERO
        ): SimpleOption {
            AttributeValidator.validateText("Option name", name)
            // Trailing whitespace is trimmed from the image, and an image that trims to empty
            // becomes null.
            return SimpleOption(name, description, image?.trimEnd()?.takeUnless(String::isEmpty), cost)
        }
    }
}
