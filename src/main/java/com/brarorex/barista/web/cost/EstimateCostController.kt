/*
 * Computes a cost estimate from a JSON request by delegating to the estimation service, and turns
 * each of its known failures into a 422 response with a short message. A successful estimate is
 * returned as the 200 body.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.cost.EstimateCostService
import com.brarorex.barista.web.grumpyResponse

import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(
    path = ["/api/estimateCost"],
    consumes = [MediaType.APPLICATION_JSON_VALUE],
    produces = [MediaType.APPLICATION_JSON_VALUE],
)
class EstimateCostController(
    private val service: EstimateCostService,
) {

    @PostMapping
    operator fun invoke(@RequestBody request: EstimateCostRequest): ResponseEntity<Any> {
        return try {
            val estimate = service.invoke(request)
            ResponseEntity.ok(estimate)
        } catch (e: EstimateCostService.CostEstimationNotConfigured) {
            ResponseEntity.unprocessableEntity().body(grumpyResponse("Cost estimation not configured for selected product."))
        } catch (e: EstimateCostService.ProductDoesNotExist) {
            ResponseEntity.unprocessableEntity().body(grumpyResponse("Product does not exist."))
        } catch (e: EstimateCostService.DeliveryOptionDoesNotExist) {
            ResponseEntity.unprocessableEntity().body(grumpyResponse("Delivery option does not exist."))
        } catch (e: EstimateCostService.ScriptEvaluationError) {
            // String concatenation with a null message appends the text "null".
            ResponseEntity.unprocessableEntity().body(grumpyResponse("An error occured while evaluating cost estimation script. Details: " + e.message))
        }
    }

}
