/*
 * Embeds the colour flag in the owning entity's table as the color_enabled column.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class Color(
        @Column(name = "color_enabled") val enabled: Boolean
)
