/*
 * Embeds the chosen material and its color, if it has one, in the owning entity's table as the
 * material_name, material_color_name and material_color_value columns.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class Material(
        @Column(name = "material_name") val name: String,
        @Column(name = "material_color_name") val colorName: String? = null,
        @Column(name = "material_color_value") val colorValue: String? = null
)
