/*
 * Whether customers choose between single and double sided printing for a product. Every product
 * has this definition; it is hidden unless the product definition makes it visible.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class PrintOnBothSidesDefinition(val visible: Boolean = false) {
    companion object {
        @JvmStatic
        @JsonCreator
        fun of(@JsonProperty("visible") visible: Boolean = false): PrintOnBothSidesDefinition =
                PrintOnBothSidesDefinition(visible)
    }
}
