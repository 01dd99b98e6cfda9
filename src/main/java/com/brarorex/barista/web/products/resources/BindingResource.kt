/*
 * Turns a binding definition into its JSON form: the list of bindings in definition order, each
 * with its name, description, image and its sub-attributes (such as a coil colour) with their own
 * options. Images become links under the images controller, as SimpleOptionResource does.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.BindingAttributeDefinition
import com.brarorex.barista.domain.product.attributes.BindingAttributeOption
import com.brarorex.barista.domain.product.attributes.BindingDefinition
import com.brarorex.barista.domain.product.attributes.BindingOption
import com.brarorex.barista.web.products.ProductsImagesController
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.mvc.ControllerLinkBuilder

class BindingResource(entity: BindingDefinition) : ResourceSupport() {

    @JsonProperty
    private val options: List<Option> = entity.options.map { Option(it) }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString()
    }

    class Option(entity: BindingOption) : ResourceSupport() {

        @JsonProperty
        private val name: String = entity.name

        @JsonProperty
        private val description: String? = entity.description

        /**
         * Built from the current request like SimpleOptionResource's image; no image gives null.
         */
        @JsonProperty
        private val image: String? = entity.image?.let { ControllerLinkBuilder.linkTo(ProductsImagesController::class.java).slash(it).toString() }

        /**
         * Null when the binding has no sub-attributes, as in the definition.
         */
        @JsonProperty
        private val attributes: List<Attribute>? = entity.attributes?.map { Attribute(it) }

        override fun toString(): String {
            return MoreObjects.toStringHelper(this)
                    .add("name", name)
                    .add("description", description)
                    .add("image", image)
                    .add("attributes", attributes)
                    .toString()
        }
    }

    class Attribute(entity: BindingAttributeDefinition) : ResourceSupport() {

        @JsonProperty
        private val name: String = entity.name

        @JsonProperty
        private val options: List<AttributeOption> = entity.options.map { AttributeOption(it) }

        override fun toString(): String {
            return MoreObjects.toStringHelper(this)
                    .add("name", name)
                    .add("options", options)
                    .toString()
        }
    }

    class AttributeOption(entity: BindingAttributeOption) : ResourceSupport() {

        @JsonProperty
        private val name: String = entity.name

        @JsonProperty
        private val description: String? = entity.description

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
}
