/*
 * Embeds the chosen paper stock, identified by its size, color and type, in the owning entity's
 * table as the paper_stock_size, paper_stock_color and paper_stock_type columns.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class PaperStock(
        @Column(name = "paper_stock_size") val size: String,
        @Column(name = "paper_stock_color") val color: String,
        @Column(name = "paper_stock_type") val type: String
)
