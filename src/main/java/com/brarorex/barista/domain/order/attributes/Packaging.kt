/*
 * Embeds the chosen packaging and, for packaging sold in sets, the number of items per set in the
 * owning entity's table as the packaging_name and packaging_items_per_set columns.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class Packaging(
        @Column(name = "packaging_name") val name: String,
        @Column(name = "packaging_items_per_set") val itemsPerSet: Int? = null
)
