/*
 * Turns a packaging definition into its JSON form: the list of packagings in definition order, each
 * with its name, description, whether the customer is asked for the items per set, and its image as
 * a link under the images controller, as SimpleOptionResource does.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.PackagingDefinition
import com.brarorex.barista.domain.product.attributes.PackagingOption
import com.brarorex.barista.web.products.ProductsImagesController
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.mvc.ControllerLinkBuilder

class PackagingResource(entity: PackagingDefinition) : ResourceSupport() {

    @JsonProperty
    private val options: List<Option> = entity.options.map { Option(it) }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString()
    }

    class Option(entity: PackagingOption) : ResourceSupport() {

        @JsonProperty
        private val name: String = entity.name

        @JsonProperty
        private val description: String? = entity.description

        /**
         * True when the customer is asked how many items go in each set.
         */
        @JsonProperty
        private val showItemsPerSet: Boolean = entity.isShowItemsPerSet

        /**
         * Built from the current request like SimpleOptionResource's image; no image gives null.
         */
        @JsonProperty
        private val image: String? = entity.image?.let { ControllerLinkBuilder.linkTo(ProductsImagesController::class.java).slash(it).toString() }

        override fun toString(): String {
            return MoreObjects.toStringHelper(this)
                    .add("name", name)
                    .add("description", description)
                    .add("showItemsPerSet", showItemsPerSet)
                    .add("image", image)
                    .toString()
        }
    }
}
