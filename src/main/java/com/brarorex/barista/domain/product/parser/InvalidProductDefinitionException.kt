/*
 * Raised by the validating factories of the product definition classes when a definition breaks
 * one of their rules. Jackson wraps it while parsing, and ProductDefinitionParser reports its
 * message as the reason the definition is invalid.
 */
package com.brarorex.barista.domain.product.parser

class InvalidProductDefinitionException(message: String) : RuntimeException(message)
