/*
 * Unchecked exception that carries only a message supplied by the thrower.
 */
package com.brarorex.barista.domain.order

class InapplicableStatusException(message: String) : RuntimeException(message)
