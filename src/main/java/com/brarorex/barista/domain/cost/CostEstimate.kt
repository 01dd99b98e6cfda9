/*
 * Persists a cost estimate as a total plus an ordered list of line items. The estimate owns its
 * items, so saving or deleting it saves or deletes them, and items dropped from the list are
 * removed. The order_index column keeps the list order across loads.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.BaristaEntity
import java.math.BigDecimal
import javax.persistence.Basic
import javax.persistence.CascadeType
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.JoinColumn
import javax.persistence.OneToMany
import javax.persistence.OrderColumn

@Entity
data class CostEstimate(
        @Column(columnDefinition = "decimal", precision = 18, scale = 5)
        val total: BigDecimal,
        @Basic
        val description: String?,
        @OneToMany(fetch = FetchType.EAGER, cascade = [CascadeType.ALL], orphanRemoval = true)
        @JoinColumn(name = "cost_estimate_id", updatable = false, nullable = false)
        @OrderColumn(name = "order_index")
        val items: List<CostEstimateItem> = emptyList()
) : BaristaEntity() {
    /**
     * Converts any number to a five-place decimal, so a total of 12.345678 is stored as 12.34568.
     */
    constructor(total: Number, description: String?, items: List<CostEstimateItem>)
            : this(total.amount(), description, items)
}
