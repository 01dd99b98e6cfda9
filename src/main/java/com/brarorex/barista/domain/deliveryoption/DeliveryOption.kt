/*
 * One way a room hands over finished orders, read from the room's delivery-options.json: a unique
 * name, a description, an optional label for the details the customer must then give (such as a
 * delivery address), and a cost that defaults to zero. Name and description must not be blank.
 */
package com.brarorex.barista.domain.deliveryoption

import com.fasterxml.jackson.annotation.JsonCreator
import java.math.BigDecimal

data class DeliveryOption(
        val name: String,
        val description: String,
        val detailsLabel: String? = null,
        val cost: BigDecimal = BigDecimal.ZERO) {

    companion object {
        /**
         * A blank detailsLabel counts as none. The importer reports a refused option as invalid
         * content of the file.
         */
        @JvmStatic
        @JsonCreator
        fun of(
                name: String,
                description: String,
                detailsLabel: String? = null,
                cost: BigDecimal? = null): DeliveryOption {
            require(name.isNotBlank()) { "Delivery option 'name' must not be blank." }
            require(description.isNotBlank()) { "Delivery option 'description' must not be blank." }
            return DeliveryOption(name, description, detailsLabel?.takeIf { it.isNotBlank() }, cost ?: BigDecimal.ZERO)
        }
    }
}
