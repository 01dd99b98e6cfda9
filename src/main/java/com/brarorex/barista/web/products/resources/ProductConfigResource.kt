/*
 * Exposes a product's stored configuration, with the definition passed through as its raw JSON
 * string rather than parsed into attributes as ProductResource does; @Relation names it "product"
 * singly and "products" in embedded collections.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.Product
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "product", collectionRelation = "products")
class ProductConfigResource(entity: Product) : ResourceSupport() {


    @JsonProperty
    private val id = entity.id

    @JsonProperty
    private val name: String = entity.name

    @JsonProperty
    private val description: String? = entity.description

    /**
     * A String field, so Jackson writes it as one quoted string value, not as a nested object.
     */
    @JsonProperty
    private val definition: String? = entity.definitionJson


    override fun toString(): String {
        return MoreObjects.toStringHelper(this).add("id", id).add("name", name).add("description", description).add( "definition", definition).toString()
    }
}
