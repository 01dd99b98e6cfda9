/*
 * The chosen paper stock, identified by its size, colour and type together, as the product's
 * paper stock options are.
 */
package com.brarorex.barista.web.orders.requests.dto

data class PaperStockDTO(
        val size: String,
        val color: String,
        val type: String
)
