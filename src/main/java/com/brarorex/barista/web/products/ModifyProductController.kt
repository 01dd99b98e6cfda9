/*
 * Operator-only endpoint that updates an existing product from a JSON body. ModifyProductService
 * applies the change and returns the product, and ProductConfigResourceAssembler turns that
 * product into the response. Each known failure is logged as a warning together with the request,
 * then mapped to a status: a missing product to 404, an invalid request to 400, and an unparseable
 * definition to 400 with an explanatory body.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.domain.product.ModifyProductService
import com.brarorex.barista.domain.product.ProductNotFoundException
import com.brarorex.barista.domain.product.parser.ProductDefinitionParser
import com.brarorex.barista.web.GrumpyReason
import com.brarorex.barista.web.grumpyResponse
import mu.KotlinLogging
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
    "/api/products/{id}",
    consumes = [MediaType.APPLICATION_JSON_VALUE],
    produces = [MediaType.APPLICATION_JSON_VALUE]
)
class ModifyProductController(
    private val service: ModifyProductService
) {
    private val log = KotlinLogging.logger {}

    @PostMapping
    @PreAuthorize("hasRole('OPERATOR')")
    fun invoke(
        @PathVariable id: Long,
        @RequestBody request: ModifyProductRequest,
        assembler: ProductConfigResourceAssembler
    ): ResponseEntity<Any> {
        return try {
            val product = service.invoke(id, request)
            ResponseEntity.ok().body(assembler.toResource(product))
        } catch (e: ProductNotFoundException) {
            // The message interpolates the whole request through the data class toString, so name,
            // description and definition all appear in the log.
            log.warn(e) { "Cannot process $request." }
            ResponseEntity.notFound().build()
        } catch (e: ModifyProductService.InvalidRequest) {
            log.warn(e) { "Cannot process $request." }
            ResponseEntity.badRequest().build()
        } catch (e: ProductDefinitionParser.InvalidDefinition) {
            log.warn(e) { "Cannot process $request." }
            // Unlike the plain 400 above, this one carries a PRODUCT_PARSING_ERROR body with the
            // parser's message, so the client can see what failed in the definition.
            ResponseEntity
                .badRequest()
                .body(grumpyResponse(GrumpyReason.PRODUCT_PARSING_ERROR, e.message))
        }
    }
}
