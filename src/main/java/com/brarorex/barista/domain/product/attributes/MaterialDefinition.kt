/*
 * The materials customers choose from, as used by fab labs. Every product has this definition; it
 * is hidden unless the product definition makes it visible, and a visible one needs at least one
 * material. A material name may repeat in several colours, but not with the same colour name.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator

data class MaterialDefinition(
        val visible: Boolean = false,
        val options: List<MaterialOption> = emptyList()) {

    companion object {
        @JvmStatic
        @JsonCreator
        fun of(
                visible: Boolean = false,
                options: List<MaterialOption> = emptyList()): MaterialDefinition {
            // A hidden definition may leave the list empty; any list given is still checked.
            if (visible || options.isNotEmpty()) {
                AttributeValidator.validateOptions(
                        options,
                        key = { "${it.name}\u0000${it.color.name ?: ""}" },
                        image = { it.image },
                        duplicateMessage = "Materials must differ in name or color name (case insensitive).")
            }
            return MaterialDefinition(visible, options)
        }
    }
}
