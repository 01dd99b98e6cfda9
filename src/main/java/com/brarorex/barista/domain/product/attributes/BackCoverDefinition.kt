/*
 * The back covers customers choose from; the JSON factory rejects an empty list, names repeated
 * ignoring case, and a mix of options with and without images.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator

data class BackCoverDefinition(val options: List<BackCoverOption>) {
    companion object {
        @JvmStatic
        @JsonCreator
        fun of(options: List<BackCoverOption>): BackCoverDefinition {
            AttributeValidator.validateOptions(options, key = { it.name }, image = { it.image })
            return BackCoverDefinition(options)
        }
    }
}
