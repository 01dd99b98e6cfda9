/*
 * Unchecked exception for an order status built or updated with values that break its rules; the
 * message names the rule.
 */
package com.brarorex.barista.domain.orderstatus

class InvalidOrderStatusException(message: String) : RuntimeException(message)
