/*
 * Unchecked exception for an order date range filter whose bounds make no range, such as a start
 * after the end; the message says what is wrong.
 */
package com.brarorex.barista.domain.order

class InvalidDateRangeException(message: String) : RuntimeException(message)
