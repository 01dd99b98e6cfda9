/*
 * The proof choices customers pick from (for example none, a PDF proof or a printed proof). Every
 * product has this definition; it is hidden unless the product definition makes it visible, and a
 * visible one needs at least one option with a unique name.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator

data class ProofRequiredDefinition(
        val visible: Boolean = false,
        val options: List<ProofRequiredOption> = emptyList()) {

    companion object {
        @JvmStatic
        @JsonCreator
        fun of(
                visible: Boolean = false,
                options: List<ProofRequiredOption> = emptyList()): ProofRequiredDefinition {
            // A hidden definition may leave the list empty; any list given is still checked.
            if (visible || options.isNotEmpty()) {
                AttributeValidator.validateOptions(options, key = { it.name })
            }
            return ProofRequiredDefinition(visible, options)
        }
    }
}
