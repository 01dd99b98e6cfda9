/*
 * One option of a binding sub-attribute, with an optional description and image and a cost that
 * defaults to zero.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import java.math.BigDecimal

data class BindingAttributeOption(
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
                cost: BigDecimal = BigDecimal.ZERO): BindingAttributeOption {
            AttributeValidator.validateText("Option name", name)
            return BindingAttributeOption(name, description, AttributeValidator.image(image), cost)
        }
    }
}
