/*
 * Persists one named cost line with an optional description and a style that defaults to OPTION_1.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.BaristaEntity
import java.math.BigDecimal
import javax.persistence.Basic
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.EnumType
import javax.persistence.Enumerated

@Entity
data class CostEstimateItem(
        @Basic
        val name: String,
        @Basic
        val description: String? = null,
        @Column(columnDefinition = "decimal", precision = 18, scale = 5)
        val cost: BigDecimal,
        @Enumerated(EnumType.STRING)
        val style: Style = Style.OPTION_1
) : BaristaEntity() {
    /**
     * Takes any number and scales it to five decimal places, so a cost of 3 is stored as 3.00000.
     */
    constructor(name: String, description: String? = null, cost: Number, style: Style = Style.OPTION_1)
            : this(name, description, cost.amount(), style)

    enum class Style { OPTION_1, OPTION_2 }
}
