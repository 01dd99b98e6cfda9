/*
 * Holds a custom attribute as the cost script sees it: its name and its fields, each with the
 * entered value and, for a field that offers options, the definition option the value resolved to.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.product.attributes.SimpleOption

data class CustomCostInput(
        val name: String,
        val fields: List<Field> = emptyList()
) {
    /**
     * option is null for a free-text field and for a value that names no option of the field.
     */
    data class Field(
            val name: String,
            val value: String,
            val option: SimpleOption? = null
    )
}
