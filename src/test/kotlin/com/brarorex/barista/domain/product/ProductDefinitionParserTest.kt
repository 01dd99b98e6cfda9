/*
 * Feeds JSON product definitions to the parser. `refusal` wraps attribute JSON in an "attributes"
 * object and returns the InvalidDefinition message, or null when parsing succeeds.
 */
package com.brarorex.barista.domain.product

import com.brarorex.barista.domain.product.parser.ProductDefinitionParser
import org.junit.Assert.assertEquals
import org.junit.Test

class ProductDefinitionParserTest {

    private val parse = ProductDefinitionParser()

    private fun refusal(attributes: String): String? = try {
        parse("""{"attributes":{$attributes}}""")
        null
    } catch (e: ProductDefinitionParser.InvalidDefinition) {
        e.message
    }

    @Test
    fun `a definition without attributes is a draft that takes files`() {
        // Without attributes the product is a draft, an image of only spaces becomes null, and
        // file upload is on.
        val definition = parse("""{"name":"Plain","image":" "}""")
        assertEquals(ProductVisibility.DRAFT, definition.productVisibility)
        assertEquals(null, definition.image)
        assertEquals(true, definition.orderAttachments!!.fileUploadEnabled)
    }

    @Test
    fun `the option rules of every kind of attribute are enforced`() {
        // Each entry breaks one option rule for one kind of attribute. The name in the "material"
        // case is 256 characters, one over the limit. Sub-attribute options of a binding must also
        // be non-empty. The last entry is valid and expects null. The attribute JSON is the
        // assertion message, so a failure shows which entry broke.
        mapOf(
            """"cutting":{"options":[]}""" to "At least one option is required.",
            """"frontCover":{"options":[{"name":"Card"},{"name":"CARD"}]}""" to "Option names must be unique (case insensitive).",
            """"packaging":{"options":[{"name":"Box","image":"box.svg"},{"name":"Bag"}]}""" to "Either all or no options must have images.",
            """"backCover":{"options":[{"name":" "}]}""" to "'Option name' must not be blank.",
            """"paperStock":{"visible":true,"options":[{"size":"A4","type":"Plain","color":"White"},{"size":"a4","type":"plain","color":"white"}]}"""
                to "Paper stocks must differ in size, type or color (case insensitive).",
            """"binding":{"options":[{"name":"Coil","attributes":[{"name":"Color","options":[]}]}]}""" to "At least one option is required.",
            """"custom":{"name":"Extras","fields":[]}""" to "At least one custom field is required.",
            """"material":{"visible":true,"options":[{"name":"${"x".repeat(256)}"}]}""" to "'Option name' must not be longer than 255 characters.",
            """"copies":{"visible":true},"proofRequired":{"visible":true,"options":[{"name":"Yes"}]}""" to null
        ).forEach { (attributes, message) -> assertEquals(attributes, message, refusal(attributes)) }
    }
}
