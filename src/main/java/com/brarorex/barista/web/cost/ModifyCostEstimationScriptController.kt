/*
 * Updates an existing cost estimation script for operators through a POST to its id, delegating to
 * the modify service and returning the updated script. Missing scripts and invalid requests become
 * empty 404 and 400 responses.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.cost.ModifyCostEstimationScriptService

import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(
        path = ["/api/costEstimationScripts"],
        consumes = [MediaType.APPLICATION_JSON_VALUE],
        produces = [MediaType.APPLICATION_JSON_VALUE],
)
class ModifyCostEstimationScriptController(
    private val service: ModifyCostEstimationScriptService,
) {

    @PostMapping("/{id}")
    @PreAuthorize("hasRole('OPERATOR')")
    operator fun invoke(@PathVariable id: Long, @RequestBody request: ModifyCostEstimationScriptRequest
    ): ResponseEntity<Any> {
        return try {
            // The controller never calls request.validate() itself, so the 400 branch below is
            // reached only when InvalidRequest is thrown during service.invoke.
            val script = service.invoke(id, request)
            ResponseEntity.ok(script)
        } catch (e: ModifyCostEstimationScriptService.CostEstimationScriptNotFound) {
            // An unknown script id gives 404 with no body.
            ResponseEntity.notFound().build()
        } catch (e: ModifyCostEstimationScriptRequest.InvalidRequest) {
            ResponseEntity.badRequest().build()
        }
    }

}
