/*
 * Validated definitions of a custom attribute and its fields, built through Jackson creator
 * factories so that deserialised input passes these checks. The outer factory checks the name and
 * requires a non-empty field list with unique names, while each field's factory checks its own
 * name and options. Any violation raises InvalidProductDefinitionException.
 */
package com.brarorex.barista.domain.product.attributes

import com.fasterxml.jackson.annotation.JsonCreator
import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException

data class CustomDefinition(val name: String, val fields: List<FieldDefinition>) {
    companion object {
        @JsonCreator
        @JvmStatic
        fun of(name: String, fields: List<FieldDefinition>): CustomDefinition {
            AttributeValidator.validateText("name", name)
            if (fields.isEmpty()) {
                throw InvalidProductDefinitionException("At least one custom field is required.")
            }
            // Names are compared lower-cased, so "Size" and "size" collapse to one entry and the
            // shorter distinct list exposes the clash.
            if (fields.distinctBy { it.name.toLowerCase() }.size < fields.size) {
                throw InvalidProductDefinitionException("Custom field names must be unique (case insensitive).")
            }

            return CustomDefinition(name, fields)
        }
    }

    data class FieldDefinition(val name: String, val required: Boolean? = false, val options: List<SimpleOption>? = null) {
        companion object {
            @JsonCreator
            @JvmStatic
            fun of(
                name: String,
                required: Boolean? = false,
                options: List<SimpleOption>? = null
            ): FieldDefinition {

                AttributeValidator.validateText("name", name)
                // When options are given, required is replaced with null whatever was passed, so
                // only fields without options keep a required flag.
                val req = if (options != null) null else required

                options?.let {
                    if (it.isEmpty()) {
                        throw InvalidProductDefinitionException("At least one option is required.")
                    } else if (it.distinctBy { opt -> opt.name.toLowerCase() }.size < it.size) {
                        throw InvalidProductDefinitionException("Option names must be unique (case insensitive).")
                    } else if (it.count { opt -> opt.image != null }.run { this > 0 && this < it.size }) {
                        throw InvalidProductDefinitionException("Either all or no options must have images.")
                    }
                }

                return FieldDefinition(name, req, options)
            }
        }
    }
}
