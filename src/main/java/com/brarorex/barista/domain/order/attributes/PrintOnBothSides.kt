/*
 * Embeds the double-sided printing flag in the owning entity's table as the
 * print_on_both_sides_enabled column.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class PrintOnBothSides(
        @Column(name = "print_on_both_sides_enabled") val enabled: Boolean
)
