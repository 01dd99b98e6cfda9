/*
 * An option chosen by name alone: collating, back cover, cutting, hole punching, folding,
 * laminating or proof required.
 */
package com.brarorex.barista.web.orders.requests.dto

data class SimpleOptionDTO(val name: String)
