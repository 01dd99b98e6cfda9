/*
 * Creates a cost estimation script in a room for operators. The service builds the script from the
 * request and room id, the assembler turns it into a resource, and the resource's self link
 * becomes the Location header of a 201 response whose body is that resource.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.cost.SubmitCostEstimationScriptService
import com.brarorex.barista.domain.room.RoomNotFoundException
import com.brarorex.barista.web.cost.resources.CostEstimationScriptResourceAssembler

import java.net.URI
import org.springframework.hateoas.Link

import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RequestMapping(
    path = ["/api/rooms/{id}/costEstimationScripts"],
    consumes = [MediaType.APPLICATION_JSON_VALUE],
    produces = [MediaType.APPLICATION_JSON_VALUE],
)
@RestController
class SubmitCostEstimationScriptController(
    private val service: SubmitCostEstimationScriptService,
) {

    @PostMapping
    @PreAuthorize("hasRole('OPERATOR')")
    operator fun invoke(
        @PathVariable id: Long,
        @RequestBody request: SubmitCostEstimationScriptRequest,
        assembler: CostEstimationScriptResourceAssembler,
    ): ResponseEntity<Any> {
        return try {
            // The service takes the request first and the room id second, the reverse of the
            // modify service's argument order.
            val script = service.invoke(request, id)
            val resource = assembler.toResource(script)
            // The created URI comes from the assembler's self link, so the Location header follows
            // however that assembler builds it.
            val uri = resource.getLink(Link.REL_SELF).href.let(URI::create)
            ResponseEntity.created(uri).body(resource)
        } catch (e: RoomNotFoundException) {
            ResponseEntity.notFound().build()
        } catch (e: SubmitCostEstimationScriptRequest.InvalidRequest) {
            ResponseEntity.badRequest().build()
        }
    }

}
