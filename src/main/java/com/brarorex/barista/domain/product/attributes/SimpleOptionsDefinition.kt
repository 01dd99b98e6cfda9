/*
 * Wraps a list of options; its JSON factory rejects lists that are empty, repeat a name ignoring
 * case, or mix options with and without images.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException

data class SimpleOptionsDefinition(val options: List<SimpleOption>) {

    companion object {

        @JvmStatic
        @JsonCreator
        fun of(options: List<SimpleOption>): SimpleOptionsDefinition {
            if (options.isEmpty()) {
                throw InvalidProductDefinitionException("At least one option is required.")
            }

            // Names that differ only in case collapse to one entry, so ["Milk", "milk"] gives size
            // 1, which is below 2, and fails.
            if (options.distinctBy {
                it.name.toLowerCase()
            }.size < options.size) {
                throw InvalidProductDefinitionException("Option names must be unique (case insensitive).")
            }

            val imageCount = options.count {
                it.image != null
            }
            // Passes only when images are all present or all absent.
            if (imageCount > 0 && imageCount < options.size) {
                throw InvalidProductDefinitionException(
                        "Either all or no options must have images.")
            }

            return SimpleOptionsDefinition(options)
        }
    }
}
