/*
 * Unchecked exception for an order, or one of its attributes, built from input that breaks a rule;
 * the message names the rule.
 */
package com.brarorex.barista.domain.order

class InvalidOrderException(message: String) : RuntimeException(message)
