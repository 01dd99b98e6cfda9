/*
 * Embeds the copy count in the owning entity's table as the copies_quantity column.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class Copies(@Column(name = "copies_quantity") val quantity: Long)
