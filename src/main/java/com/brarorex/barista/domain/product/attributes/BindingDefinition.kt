/*
 * The bindings customers choose from. A binding may have sub-attributes (for example a coil
 * colour), each with its own options; an order names the binding and picks one option of each of
 * its sub-attributes. The JSON factories reject empty lists, names repeated ignoring case, and
 * options that mix having and lacking images.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import java.math.BigDecimal

data class BindingDefinition(val options: List<BindingOption>) {
    companion object {
        @JvmStatic
        @JsonCreator
        fun of(options: List<BindingOption>): BindingDefinition {
            AttributeValidator.validateOptions(options, key = { it.name }, image = { it.image })
            return BindingDefinition(options)
        }
    }
}

/**
 * Null attributes means the binding has no sub-attributes; an empty list is refused.
 */
data class BindingOption(
        val name: String,
        val description: String? = null,
        val image: String? = null,
        val cost: BigDecimal = BigDecimal.ZERO,
        val attributes: List<BindingAttributeDefinition>? = null) {

    companion object {
        @JvmStatic
        @JsonCreator
        fun of(
                name: String,
                description: String? = null,
                image: String? = null,
                cost: BigDecimal = BigDecimal.ZERO,
                attributes: List<BindingAttributeDefinition>? = null): BindingOption {
            AttributeValidator.validateText("Option name", name)
            attributes?.let {
                AttributeValidator.validateOptions(
                        it,
                        key = { attribute -> attribute.name },
                        duplicateMessage = "Binding attribute names must be unique (case insensitive).")
            }
            return BindingOption(name, description, AttributeValidator.image(image), cost, attributes)
        }
    }
}

/**
 * A sub-attribute of a binding option, such as "Coil color", with the options to pick from.
 */
data class BindingAttributeDefinition(val name: String, val options: List<BindingAttributeOption>) {
    companion object {
        @JvmStatic
        @JsonCreator
        fun of(name: String, options: List<BindingAttributeOption>): BindingAttributeDefinition {
            AttributeValidator.validateText("Binding attribute name", name)
            AttributeValidator.validateOptions(options, key = { it.name }, image = { it.image })
            return BindingAttributeDefinition(name, options)
        }
    }
}
