/*
 * One material of a product in one colour, with an optional description and image and a cost
 * that defaults to zero. A material without a colour has a colour whose name and value are both
 * null, which orders record as no colour.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException
import java.math.BigDecimal

data class MaterialOption(
        val name: String,
        val description: String? = null,
        val image: String? = null,
        val color: Color = Color(),
        val cost: BigDecimal = BigDecimal.ZERO) {

    companion object {
        @JvmStatic
        @JsonCreator
        fun of(
                name: String,
                description: String? = null,
                image: String? = null,
                color: Color? = null,
                cost: BigDecimal = BigDecimal.ZERO): MaterialOption {
            AttributeValidator.validateText("Option name", name)
            return MaterialOption(name, description, AttributeValidator.image(image), color ?: Color(), cost)
        }
    }

    /**
     * The name is what customers see (for example "Red"); the value is what renders it (for
     * example "#ff0000"). A colour with a value needs a name.
     */
    data class Color(val name: String? = null, val value: String? = null) {
        companion object {
            @JvmStatic
            @JsonCreator
            fun of(name: String? = null, value: String? = null): Color {
                name?.let { AttributeValidator.validateText("Color name", it) }
                value?.let { AttributeValidator.validateText("Color value", it) }
                if (name == null && value != null) {
                    throw InvalidProductDefinitionException("A material color with a value needs a name.")
                }
                return Color(name, value)
            }
        }
    }
}
