/*
 * Turns a Product into a ProductConfigResource by wrapping the entity directly, adding no links,
 * for the operator-only product endpoint.
 */
package com.brarorex.barista.web.products;

import com.brarorex.barista.domain.product.Product;
import com.brarorex.barista.web.products.resources.ProductConfigResource;

import org.springframework.hateoas.ResourceAssembler;
import org.springframework.stereotype.Component;

@Component
public class ProductConfigResourceAssembler implements ResourceAssembler<Product, ProductConfigResource> {

    @Override
    public ProductConfigResource toResource(Product entity) {
        return new ProductConfigResource(entity);
    }

}
