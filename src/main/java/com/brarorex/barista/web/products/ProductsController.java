/*
 * Lists the products of a room for the authenticated caller. Operators get every product in the
 * room from the repository. Other callers get only what ProductsPublishedService reports as
 * published. Either list is converted by a per-request ProductResourceAssembler built with the
 * same principal, then wrapped as a HATEOAS Resources collection.
 */
package com.brarorex.barista.web.products;

import com.brarorex.barista.domain.product.Product;
import com.brarorex.barista.domain.product.ProductRepository;
import com.brarorex.barista.domain.product.ProductsPublishedService;
import com.brarorex.barista.security.BaristaPrincipal;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/rooms/{roomId}/products", produces = "application/json")
public class ProductsController {

    private final ProductRepository productRepository;
    private final ProductsPublishedService productsPublishedService;

    @Autowired
    public ProductsController(ProductRepository productRepository,
                              ProductsPublishedService productsPublishedService) {
        this.productRepository = productRepository;
        this.productsPublishedService = productsPublishedService;
    }

    @GetMapping
    public ResponseEntity products(@AuthenticationPrincipal BaristaPrincipal principal, @PathVariable Long roomId) {
        // Role decides the data source. OPERATOR sees all of the room's products, including
        // unpublished ones. Everyone else is limited to the published subset.
        List<Product> products = principal.isInRole("OPERATOR") ?
                productRepository.findByRoom(roomId) :
                productsPublishedService.findPublished(roomId);
        // A fresh assembler is built per request because it holds the caller's principal, which
        // shapes each ProductResource.
        return ResponseEntity.ok(Resources.wrap(new ProductResourceAssembler(principal).toResources(products)));
    }

}
