/*
 * Turns a front cover definition into its JSON form: the list of covers in definition order, each
 * with its name, description, whether text can be printed on it, and its image as a link under the
 * images controller, as SimpleOptionResource does.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.FrontCoverDefinition
import com.brarorex.barista.domain.product.attributes.FrontCoverOption
import com.brarorex.barista.web.products.ProductsImagesController
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.mvc.ControllerLinkBuilder

class FrontCoverResource(entity: FrontCoverDefinition) : ResourceSupport() {

    @JsonProperty
    private val options: List<Option> = entity.options.map { Option(it) }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString()
    }

    class Option(entity: FrontCoverOption) : ResourceSupport() {

        @JsonProperty
        private val name: String = entity.name

        @JsonProperty
        private val description: String? = entity.description

        /**
         * True when the customer is asked for the text to print on the cover.
         */
        @JsonProperty
        private val printable: Boolean = entity.isPrintable

        /**
         * Built from the current request like SimpleOptionResource's image; no image gives null.
         */
        @JsonProperty
        private val image: String? = entity.image?.let { ControllerLinkBuilder.linkTo(ProductsImagesController::class.java).slash(it).toString() }

        override fun toString(): String {
            return MoreObjects.toStringHelper(this)
                    .add("name", name)
                    .add("description", description)
                    .add("printable", printable)
                    .add("image", image)
                    .toString()
        }
    }
}
