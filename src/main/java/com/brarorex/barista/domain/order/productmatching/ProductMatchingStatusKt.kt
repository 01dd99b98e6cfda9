/*
 * Combines two matching results. A match on either side yields a copy of the other side, while two
 * mismatches yield a mismatch holding the union of both reason sets.
 */
@file:JvmName("ProductMatchingStatusKt")

package com.brarorex.barista.domain.order.productmatching

operator fun ProductMatchingStatus.plus(other: ProductMatchingStatus): ProductMatchingStatus {
    return if (other.matches) {
        this.copy()
    } else if (this.matches) {
        other.copy()
    } else {
        ProductMatchingStatus(matches = false, nonMatchReasons = this.nonMatchReasons!! + other.nonMatchReasons!!)
    }
}
