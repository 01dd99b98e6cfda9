/*
 * Serves a single product by id to operators as a JSON config view. It looks the product up in
 * ProductRepository and hands it to ProductConfigResourceAssembler, or answers 404 when no product
 * has that id.
 */
package com.brarorex.barista.web.products;

import com.brarorex.barista.domain.product.ProductRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/products/{id}", produces = "application/json")
public class ProductController {
    private final ProductRepository productRepository;

    @Autowired
    public ProductController(ProductRepository productRepository) {
        this.productRepository = productRepository;
    }

    @GetMapping
    @PreAuthorize("hasRole('OPERATOR')")
    public ResponseEntity invoke(@PathVariable Long id, ProductConfigResourceAssembler assembler) {
        // An empty Optional from findById becomes a bodiless 404. A found product becomes a 200
        // whose body is the assembled config resource.
        return productRepository.findById(id)
                .map(p -> ResponseEntity.ok(assembler.toResource(p)))
                .orElseGet(() -> ResponseEntity.notFound().build());
    }
}
