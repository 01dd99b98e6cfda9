/*
 * Request body naming a cost estimation script and the products it targets.
 */
package com.brarorex.barista.web.products

data class ApplyCostEstimationScriptToProductsRequest(
    val costEstimationScriptId: Long? = null,
    val productIds: List<Long>
)
