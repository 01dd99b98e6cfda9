/*
 * Result of comparing an order with its product: a match flag plus the reasons it fails.
 */
package com.brarorex.barista.domain.order.productmatching

data class ProductMatchingStatus(val matches: Boolean = true, val nonMatchReasons: Set<NonMatchReason>? = null) {

    enum class NonMatchReason {
        PRODUCT_NO_LONGER_EXISTS,
        ATTRIBUTE_ADDED,
        ATTRIBUTE_REMOVED,
        ATTRIBUTE_MODIFIED,
        OPTION_NO_LONGER_EXISTS
    }

}
