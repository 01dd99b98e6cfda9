/*
 * Whether the order is printed on both sides of the sheet.
 */
package com.brarorex.barista.web.orders.requests.dto

data class PrintOnBothSidesDTO(val enabled: Boolean)
