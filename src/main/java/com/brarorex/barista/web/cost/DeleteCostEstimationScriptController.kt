/*
 * Deletes one cost estimation script by id for operators, handing the work to the delete service
 * and mapping its outcome to an HTTP status.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.cost.DeleteCostEstimationScriptService

import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/costEstimationScripts"])
class DeleteCostEstimationScriptController(
    private val service: DeleteCostEstimationScriptService,
) {

    @DeleteMapping("/{id}")
    @PreAuthorize("hasRole('OPERATOR')")
    operator fun invoke(@PathVariable id: Long): ResponseEntity<Any> {
        return try {
            service.invoke(id)
            ResponseEntity.ok(Unit)
        } catch (e: DeleteCostEstimationScriptService.ScriptAssignedToProduct) {
            ResponseEntity.unprocessableEntity().build()
        }
    }

}
