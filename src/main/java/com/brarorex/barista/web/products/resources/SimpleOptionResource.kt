/*
 * Turns one selectable option into its JSON form, copying its name and description and replacing a
 * stored image reference with a link under the images controller.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.SimpleOption
import com.brarorex.barista.web.products.ProductsImagesController
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.mvc.ControllerLinkBuilder

class SimpleOptionResource(entity: SimpleOption) : ResourceSupport() {


    @JsonProperty
    private val name: String = entity.name

    @JsonProperty
    private val description: String? = entity.description

    /**
     * The image value is appended as the last path segment after the mapping of
     * ProductsImagesController, with the base taken from the current request, so construction
     * needs an active web request; no image gives null.
     */
    @JsonProperty
    private val image: String? = entity.image?.let { ControllerLinkBuilder.linkTo(ProductsImagesController::class.java).slash(it).toString() }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("description", description)
                .add("image", image)
                .toString()
    }


}
