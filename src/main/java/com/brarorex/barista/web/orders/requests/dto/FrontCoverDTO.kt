/*
 * The chosen front cover option by name, with the text to print on the cover when the option is
 * printable (null otherwise).
 */
package com.brarorex.barista.web.orders.requests.dto

data class FrontCoverDTO(
        val name: String,
        val printOnCover: String? = null
)
