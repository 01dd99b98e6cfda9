/*
 * The number of copies ordered; the Copies factory checks its range.
 */
package com.brarorex.barista.web.orders.requests.dto

data class CopiesDTO(val quantity: Long)
