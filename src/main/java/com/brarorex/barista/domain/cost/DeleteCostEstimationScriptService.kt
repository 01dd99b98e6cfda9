/*
 * Deletes a cost estimation script unless a product still uses it. Deleted products keep their
 * rows, so their reference to the script is cleared before the script goes.
 */
package com.brarorex.barista.domain.cost

import mu.KotlinLogging
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class DeleteCostEstimationScriptService(private val costEstimationScriptRepository: CostEstimationScriptRepository) {

    private val log = KotlinLogging.logger {}

    /**
     * An unknown id deletes nothing and does not fail. A script assigned to any product that is
     * not deleted throws ScriptAssignedToProduct and stays.
     */
    @Transactional
    @Throws(ScriptAssignedToProduct::class)
    operator fun invoke(id: Long) {
        val script = costEstimationScriptRepository.findById(id).orElse(null) ?: return
        val productsUsing = costEstimationScriptRepository.countProductsUsing(id)
        if (productsUsing > 0) {
            throw ScriptAssignedToProduct()
        }
        costEstimationScriptRepository.detachFromDeletedProducts(id)
        costEstimationScriptRepository.delete(script)
        log.info { "Cost estimation script deleted: $script" }
    }

    class ScriptAssignedToProduct : RuntimeException()
}
