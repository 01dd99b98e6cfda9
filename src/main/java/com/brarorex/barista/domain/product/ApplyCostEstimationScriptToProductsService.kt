/*
 * Points each requested product at one cost estimation script, or detaches the script when its id
 * is null. invoke walks the product ids inside one transaction, and apply loads each product,
 * checks the script, sets it and saves the product.
 */
package com.brarorex.barista.domain.product

import com.brarorex.barista.domain.cost.CostEstimationScriptRepository
import com.brarorex.barista.web.products.ApplyCostEstimationScriptToProductsRequest
import javax.transaction.Transactional
import org.springframework.stereotype.Service

@Service
open class ApplyCostEstimationScriptToProductsService(private val costEstimationScriptRepository: CostEstimationScriptRepository,
                                                      private val productRepository: ProductRepository) {

    @Transactional
    operator fun invoke(request: ApplyCostEstimationScriptToProductsRequest) {
        // The script is looked up again for every product, since each product's room is compared
        // separately; an empty id list does nothing at all.
        request.productIds.forEach { apply(request.costEstimationScriptId, it) }
    }

    class ProductNotFound : RuntimeException()
    class CostEstimationScriptNotFound : RuntimeException()

    private fun apply(costEstimationScriptId: Long?, productId: Long) {
        val product = productRepository.findById(productId).orElseThrow { ProductNotFound() }
        // The script must belong to the same room as the product
        val costEstimationScript = costEstimationScriptId?.let {
            costEstimationScriptRepository.findById(it).orElseThrow { CostEstimationScriptNotFound() }
                    .takeIf { it.room.id == product.room.id }
                    ?: throw CostEstimationScriptNotFound()
        }
        product.updateCostEstimationScript(costEstimationScript)
        productRepository.save(product)
    }
}
