/*
 * The packagings customers choose from. An option that shows items per set asks the customer how
 * many items go in each set, and the order then carries that number; other options carry none. The
 * JSON factories reject an empty list, names repeated ignoring case, and a mix of options with and
 * without images.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.math.BigDecimal

data class PackagingDefinition(val options: List<PackagingOption>) {
    companion object {
        @JvmStatic
        @JsonCreator
        fun of(options: List<PackagingOption>): PackagingDefinition {
            AttributeValidator.validateOptions(options, key = { it.name }, image = { it.image })
            return PackagingDefinition(options)
        }
    }
}

/**
 * Written and read as "showItemsPerSet" in JSON.
 */
data class PackagingOption(
        val name: String,
        val description: String? = null,
        val image: String? = null,
        @get:JsonProperty("showItemsPerSet")
        val isShowItemsPerSet: Boolean = false,
        val cost: BigDecimal = BigDecimal.ZERO) {

    companion object {
        @JvmStatic
        @JsonCreator
        fun of(
                @JsonProperty("name") name: String,
                @JsonProperty("description") description: String? = null,
                @JsonProperty("image") image: String? = null,
                @JsonProperty("showItemsPerSet") showItemsPerSet: Boolean = false,
                @JsonProperty("cost") cost: BigDecimal = BigDecimal.ZERO): PackagingOption {
            AttributeValidator.validateText("Option name", name)
            return PackagingOption(name, description, AttributeValidator.image(image), showItemsPerSet, cost)
        }
    }
}
