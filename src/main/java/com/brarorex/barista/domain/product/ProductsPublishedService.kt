/*
 * Tells which of a room's products customers see. Visibility lives in each product's definition
 * JSON, not in a column, so the room's products that have not been deleted are loaded and filtered
 * on their parsed definitions.
 */
package com.brarorex.barista.domain.product

import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
@Transactional(readOnly = true)
class ProductsPublishedService(private val productRepository: ProductRepository) {

    fun findPublished(roomId: Long): List<Product> = withVisibility(roomId, ProductVisibility.PUBLISHED)

    fun countPublished(roomId: Long): Int = withVisibility(roomId, ProductVisibility.PUBLISHED).size

    fun countDrafts(roomId: Long): Int = withVisibility(roomId, ProductVisibility.DRAFT).size

    private fun withVisibility(roomId: Long, visibility: ProductVisibility): List<Product> =
            productRepository.findByRoom(roomId).filter { it.definition.productVisibility == visibility }
}
