/*
 * Lists the cost estimation scripts of one room as a JSON collection, for operators only. Spring
 * binds the room id from the path, a Sort, and the summary assembler; the repository query is
 * ordered by that sort and the assembler turns each script into a summary resource, wrapped in
 * Resources.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.cost.CostEstimationScriptRepository
import com.brarorex.barista.web.cost.resources.CostEstimationScriptSummaryResourceAssembler

import org.springframework.data.domain.Sort
import org.springframework.data.web.SortDefault
import org.springframework.hateoas.Resources
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/rooms/{id}/costEstimationScripts"], produces = [MediaType.APPLICATION_JSON_VALUE])
class CostEstimationScriptsController(
    private val costEstimationScriptRepository: CostEstimationScriptRepository,
) {

    @GetMapping
    @PreAuthorize("hasRole('OPERATOR')")
    operator fun invoke(@PathVariable id: Long,
                        resourceAssembler: CostEstimationScriptSummaryResourceAssembler,
                        @SortDefault(sort = ["name"], direction = Sort.Direction.ASC)
                        sort: Sort
    ): ResponseEntity<Any> {
        // No room lookup happens here, so the result depends solely on what findByRoomId returns.
        val scripts = costEstimationScriptRepository.findByRoomId(id, sort)
        return ResponseEntity.ok().body(Resources(resourceAssembler.toResources(scripts)))
    }

}
