/*
 * Due-date settings for a product: whether the date is shown, a lead time in days and the listed
 * working days. They default to hidden, zero lead time and all seven days, and the Jackson factory
 * rejects a negative lead time.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException

data class DueDefinition(
        val visible: Boolean = false,
        val leadTimeDays: Int = 0,
        val workingDays: List<WorkingDay> = WorkingDay.values().asList()) {
    enum class WorkingDay {MON, TUE, WED, THU, FRI, SAT, SUN}
    companion object {
        @JsonCreator
        @JvmStatic
        fun of(
                visible: Boolean = false,
                leadTimeDays: Int = 0,
                workingDays: List<WorkingDay> = WorkingDay.values().asList()): DueDefinition {

            if (leadTimeDays < 0) {
                throw InvalidProductDefinitionException("Lead time days must not be less than zero.")
            }
            return DueDefinition(visible, leadTimeDays, workingDays)
        }

        /**
         * Collapses a missing or hidden definition to null, so a non-null result is always a
         * visible definition.
         */
        fun nullIfNotVisible(def: DueDefinition?): DueDefinition? {
            return if (def == null || !def.visible) null else def
        }
    }
}
