/*
 * The paper stocks customers choose from, each a size, type and colour with its cost. Every
 * product has this definition; it is hidden unless the product definition makes it visible, and a
 * visible one needs at least one stock. No two stocks may share size, type and colour.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator

data class PaperStockDefinition(
        val visible: Boolean = false,
        val options: List<PaperStockOption> = emptyList()) {

    companion object {
        @JvmStatic
        @JsonCreator
        fun of(
                visible: Boolean = false,
                options: List<PaperStockOption> = emptyList()): PaperStockDefinition {
            // A hidden definition may leave the list empty; any list given is still checked.
            if (visible || options.isNotEmpty()) {
                AttributeValidator.validateOptions(
                        options,
                        key = { "${it.size}\u0000${it.type}\u0000${it.color}" },
                        image = { it.image },
                        duplicateMessage = "Paper stocks must differ in size, type or color (case insensitive).")
            }
            return PaperStockDefinition(visible, options)
        }
    }
}
