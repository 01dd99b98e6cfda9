/*
 * Embeds the chosen front cover and the text to print on it, if any, in the owning entity's table
 * as the front_cover_name and front_cover_print_on_cover columns.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class FrontCover(
        @Column(name = "front_cover_name") val name: String,
        @Column(name = "front_cover_print_on_cover") val printOnCover: String? = null
)
