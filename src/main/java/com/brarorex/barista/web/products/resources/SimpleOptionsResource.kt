/*
 * Wraps an options definition as a list of SimpleOptionResource entries, reused by every simple
 * option attribute in ProductAttributesResource.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.SimpleOptionsDefinition
import org.springframework.hateoas.ResourceSupport

class SimpleOptionsResource(entity: SimpleOptionsDefinition) : ResourceSupport() {
    /**
     * Keeps the source order of the options; an empty option list yields an empty array, not null.
     */
    @JsonProperty
    private val options: List<SimpleOptionResource> = entity.options.map { SimpleOptionResource(it) }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString()
    }

}
