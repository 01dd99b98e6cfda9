/*
 * Deserializes product definition JSON into Product.ProductDefinition with one reusable Jackson
 * reader, and reports failures as InvalidDefinition.
 */
package com.brarorex.barista.domain.product.parser

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.brarorex.barista.domain.product.Product
import java.io.IOException

internal class ProductDefinitionParser {

    class InvalidDefinition(message: String?) : RuntimeException(message)

    /**
     * Enum values match regardless of case, and unknown JSON properties are ignored rather than
     * causing a failure.
     */
    private val reader = jacksonObjectMapper()
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .readerFor(Product.ProductDefinition::class.java)

    operator fun invoke(definition: String): Product.ProductDefinition {
        try {
            return reader.readValue<Product.ProductDefinition>(definition)
        } catch (e: IOException) {
            // Prefers the wrapped cause's message, such as one thrown inside a creator factory,
            // over Jackson's own message.
            throw InvalidDefinition(e.cause?.message ?: e.message)
        }
    }
}
