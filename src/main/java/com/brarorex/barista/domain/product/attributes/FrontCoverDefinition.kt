/*
 * The front covers customers choose from. A printable cover asks the customer for the text to
 * print on it, and the order then carries that text; a plain cover carries none. The JSON factories
 * reject an empty list, names repeated ignoring case, and a mix of options with and without images.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.math.BigDecimal

data class FrontCoverDefinition(val options: List<FrontCoverOption>) {
    companion object {
        @JvmStatic
        @JsonCreator
        fun of(options: List<FrontCoverOption>): FrontCoverDefinition {
            AttributeValidator.validateOptions(options, key = { it.name }, image = { it.image })
            return FrontCoverDefinition(options)
        }
    }
}

/**
 * Written and read as "printable" in JSON.
 */
data class FrontCoverOption(
        val name: String,
        val description: String? = null,
        val image: String? = null,
        @get:JsonProperty("printable")
        val isPrintable: Boolean = false,
        val cost: BigDecimal = BigDecimal.ZERO) {

    companion object {
        @JvmStatic
        @JsonCreator
        fun of(
                @JsonProperty("name") name: String,
                @JsonProperty("description") description: String? = null,
                @JsonProperty("image") image: String? = null,
                @JsonProperty("printable") printable: Boolean = false,
                @JsonProperty("cost") cost: BigDecimal = BigDecimal.ZERO): FrontCoverOption {
            AttributeValidator.validateText("Option name", name)
            return FrontCoverOption(name, description, AttributeValidator.image(image), printable, cost)
        }
    }
}
