/*
 * Builds viewer-specific product resources for one principal and attaches an image link to each.
 * Every call to toResources funnels through toResource. That method builds the ProductResource
 * from the entity and the principal held in the assembler. It then adds the link from linkImage.
 * The principal is fixed at construction, so an instance belongs to one caller and is created per
 * request.
 */
package com.brarorex.barista.web.products;

import com.brarorex.barista.domain.product.Product;
import com.brarorex.barista.security.BaristaPrincipal;
import com.brarorex.barista.web.products.resources.ProductResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.ResourceAssembler;
import org.springframework.hateoas.mvc.ControllerLinkBuilder;
import org.springframework.util.Assert;

/**
 * A resource assembler for products that can be used by any user. This creates the {@link ProductResource}
 * for the given principal and links the product image.
 */
public class ProductResourceAssembler implements ResourceAssembler<Product, ProductResource> {

    private final BaristaPrincipal principal;

    /**
     * Package-private, so instances come from this package, such as ProductsController, which
     * passes the requesting principal.
     */
    ProductResourceAssembler(BaristaPrincipal principal) {
        this.principal = principal;
    }

    @Override
    public ProductResource toResource(Product entity) {
        ProductResource resource = new ProductResource(entity, principal);
        // The link is added only when linkImage yields one.
        linkImage(entity).ifPresent(resource::add);
        return resource;
    }

    /**
     * Converts all given {@link Product}s into {@link ProductResource}s.
     *
     * @param entities must not be {@literal null}.
     * @return the converted resources
     */
    public List<ProductResource> toResources(Iterable<Product> entities) {
        // A null iterable fails fast with IllegalArgumentException. An empty one yields an empty
        // list.
        Assert.notNull(entities, "Entities must not be null!");
        List<ProductResource> result = new ArrayList<>();
        for (Product entity : entities) {
            result.add(toResource(entity));
        }
        return result;
    }

    /**
     * A product whose definition has no image falls back to "product-default.svg". The chosen name
     * is passed through ImageFileNameEncoder.encode and appended as a path segment under
     * ProductsImagesController's base path, with rel "image".
     */
    private Optional<Link> linkImage(Product entity) {
        String image = entity.getDefinition().getImage();
        if (image == null) image = "product-default.svg";
        image = ImageFileNameEncoder.encode(image);
        Link link = ControllerLinkBuilder.linkTo(ProductsImagesController.class)
                .slash(image).withRel("image");
        return Optional.ofNullable(link);
    }
}
