/*
 * Operator-only endpoint that soft-deletes the product identified by the path id through
 * ProductRepository.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.domain.product.ProductRepository
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/products/{id}")
class DeleteProductController(private val repository: ProductRepository) {
    @DeleteMapping
    @PreAuthorize("hasRole('OPERATOR')")
    fun invoke(@PathVariable id: Long): ResponseEntity<Any> {
        // The result of softDelete is not inspected, so the response is always 200 with an empty
        // body unless the call throws.
        repository.softDelete(id)
        return ResponseEntity.ok().build()
    }
}
