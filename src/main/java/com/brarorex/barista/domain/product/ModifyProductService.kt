/*
 * Validates a modify request, then loads the product by id, applies the request and saves it in
 * one transaction, returning the saved product.
 */
package com.brarorex.barista.domain.product

import com.brarorex.barista.web.products.ModifyProductRequest
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
open class ModifyProductService(private val repository: ProductRepository) {

    class InvalidRequest : RuntimeException()

    @Transactional
    @Throws(ProductNotFoundException::class)
    operator fun invoke(id: Long, request: ModifyProductRequest): Product {
        if (request.isNotValid()) {
            throw InvalidRequest()
        }

        /**
         * Validation runs first, so an invalid request for an unknown id throws InvalidRequest
         * rather than ProductNotFoundException.
         */
        return repository.findOne(id)?.run {
                this.modify(request)
                repository.save(this)
            } ?: throw ProductNotFoundException(id)
    }
}
