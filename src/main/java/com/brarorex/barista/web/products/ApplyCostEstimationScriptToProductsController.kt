/*
 * Exposes an operator-only JSON endpoint that passes an ApplyCostEstimationScriptToProductsRequest
 * straight to ApplyCostEstimationScriptToProductsService and turns the outcome into an HTTP
 * response. The service's return value becomes a 200 body, and its two not-found exceptions map to
 * distinct status codes.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.domain.product.ApplyCostEstimationScriptToProductsService
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(
    "/api/products/applyCostEstimationScripts",
    produces = [MediaType.APPLICATION_JSON_VALUE],
    consumes = [MediaType.APPLICATION_JSON_VALUE]
)
class ApplyCostEstimationScriptToProductsController(
    private val service: ApplyCostEstimationScriptToProductsService
) {
    @PostMapping
    @PreAuthorize("hasRole('OPERATOR')")
    fun invoke(@RequestBody request: ApplyCostEstimationScriptToProductsRequest): ResponseEntity<Any> {
        return try {
            service.invoke(request)
                .let { ResponseEntity.ok(it) }
        } catch (e: ApplyCostEstimationScriptToProductsService.CostEstimationScriptNotFound) {
            ResponseEntity.unprocessableEntity().build()
        } catch (e: ApplyCostEstimationScriptToProductsService.ProductNotFound) {
            ResponseEntity.notFound().build()
        }
    }
}
