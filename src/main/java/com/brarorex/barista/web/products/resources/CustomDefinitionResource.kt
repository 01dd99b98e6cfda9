/*
 * Turns a custom attribute definition into its JSON form: its name and its fields in definition
 * order, each with its name, whether it is required and its options, which are SimpleOptionResources
 * with their images as links under the images controller. A field without options is a free text
 * field.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.CustomDefinition
import org.springframework.hateoas.ResourceSupport

class CustomDefinitionResource(entity: CustomDefinition) : ResourceSupport() {

    @JsonProperty
    private val name: String = entity.name

    @JsonProperty
    private val fields: List<Field> = entity.fields.map { Field(it) }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("fields", fields)
                .toString()
    }

    class Field(entity: CustomDefinition.FieldDefinition) : ResourceSupport() {

        @JsonProperty
        private val name: String = entity.name

        /**
         * Null for a field with options, as the definition leaves it.
         */
        @JsonProperty
        private val required: Boolean? = entity.required

        @JsonProperty
        private val options: List<SimpleOptionResource>? = entity.options?.map { SimpleOptionResource(it) }

        override fun toString(): String {
            return MoreObjects.toStringHelper(this)
                    .add("name", name)
                    .add("required", required)
                    .add("options", options)
                    .toString()
        }
    }
}
