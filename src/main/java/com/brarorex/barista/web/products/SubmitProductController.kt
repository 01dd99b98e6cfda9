/*
 * Operator-only endpoint that creates a product in the room given by the path id.
 * SubmitProductService builds the product from the JSON body. A ProductResourceAssembler made from
 * the authenticated principal then turns that product into the response, so the resource can
 * differ from one caller to another. Service and parser exceptions are mapped to 400, 404 or 422,
 * some with a GrumpyReason body; unlike ModifyProductController, nothing is logged.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.domain.product.SubmitProductService
import com.brarorex.barista.domain.product.parser.ProductDefinitionParser
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.GrumpyReason
import com.brarorex.barista.web.grumpyResponse
import mu.KotlinLogging
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(
    "/api/rooms/{id}/products",
    consumes = [MediaType.APPLICATION_JSON_VALUE],
    produces = [MediaType.APPLICATION_JSON_VALUE]
)
class SubmitProductController(
    private val service: SubmitProductService
) {
    private val log = KotlinLogging.logger {}

    @PostMapping
    @PreAuthorize("hasRole('OPERATOR')")
    fun invoke(
        @AuthenticationPrincipal principal: BaristaPrincipal,
        @PathVariable id: Long,
        @RequestBody request: SubmitProductRequest
    ): ResponseEntity<Any> {
        return try {
            val product = service.invoke(id, request)
            // A new assembler is created for each request because it is bound to this caller's
            // principal; the principal is used nowhere else.
            ResponseEntity.ok().body(ProductResourceAssembler(principal).toResource(product))
        } catch (e: SubmitProductService.InvalidRequest) {
            ResponseEntity.badRequest().build()
        } catch (e: SubmitProductService.RoomNotFound) {
            ResponseEntity.notFound().build()
        } catch (e: SubmitProductService.MiniRoomProductsLimitReached) {
            // Hitting the product limit of a mini room yields 422 with
            // MINI_ROOM_PRODUCTS_LIMIT_EXCEEDED, which keeps it distinct from the bare 400
            // returned for an invalid request.
            ResponseEntity
                .unprocessableEntity()
                .body(grumpyResponse(GrumpyReason.MINI_ROOM_PRODUCTS_LIMIT_EXCEEDED))
        } catch (e: ProductDefinitionParser.InvalidDefinition) {
            ResponseEntity
                .badRequest()
                .body(grumpyResponse(GrumpyReason.PRODUCT_PARSING_ERROR, e.message))
        }
    }
}
