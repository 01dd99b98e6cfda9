/*
 * Whether the order is printed in colour.
 */
package com.brarorex.barista.web.orders.requests.dto

data class ColorDTO(val enabled: Boolean)
