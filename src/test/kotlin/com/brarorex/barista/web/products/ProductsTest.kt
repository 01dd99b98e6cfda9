/*
 * Tests product management through the controllers, using a fresh room in each test. product posts
 * a product as an operator and returns the raw result, so a test can assert on a failure. script
 * creates a cost estimation script, requires 201 and reads the id from Location; products needed
 * only as setup come from createProduct. The shared definition has one A4 paper stock at 0.1, a
 * Coil binding costing 2 with image coil.svg and a Color sub-attribute, a customer-visible Extras
 * group and an operator-only Internal group, and the scripts read these costs from their input.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.ApiTest
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.jayway.jsonpath.JsonPath
import org.hamcrest.Matchers.contains
import org.hamcrest.Matchers.containsString
import org.hamcrest.Matchers.not
import org.junit.Test
import org.springframework.http.MediaType
import org.springframework.test.web.servlet.ResultActions
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.content
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status
import java.io.File
import java.net.URI

/**
 * Products, their images, cost estimation scripts and estimates, through the controllers.
 */
class ProductsTest : ApiTest() {

    private val definition = """{"productVisibility":"PUBLISHED","attributes":{
        "copies":{"visible":true},
        "paperStock":{"visible":true,"options":[{"size":"A4","type":"Plain","color":"White","cost":0.1}]},
        "binding":{"options":[{"name":"Coil","image":"coil.svg","cost":2,"attributes":[{"name":"Color","options":[{"name":"Black"}]}]}]},
        "custom":{"name":"Extras","fields":[{"name":"Note"}]},
        "customOperatorOnly":{"name":"Internal","fields":[{"name":"Press"}]}}}"""

    /**
     * The map is serialized with Jackson, so the definition travels as an escaped JSON string
     * field, not as a nested object.
     */
    private fun product(roomId: Long, name: String, definition: String): ResultActions =
        mockMvc.perform(post("/api/rooms/$roomId/products").by(OPERATOR).json(
            jacksonObjectMapper().writeValueAsString(mapOf("name" to name, "description" to "About $name", "definition" to definition))))

    private fun script(roomId: Long, name: String, content: String): Long =
        mockMvc.perform(post("/api/rooms/$roomId/costEstimationScripts").by(OPERATOR).json(
            jacksonObjectMapper().writeValueAsString(mapOf("name" to name, "content" to content))))
            .andExpect(status().isCreated).andReturn().response.getHeader("Location")!!.substringAfterLast('/').toLong()

    @Test
    fun `products are made, shown by visibility and role, changed and deleted`() {
        val room = createRoom()
        val published = createProduct(room, "Thesis", definition)
        createProduct(room, "Poster", """{"productVisibility":"DRAFT"}""")

        // Customers see only the published product, and never its operator-only custom group.
        mockMvc.perform(get("/api/rooms/$room/products").by(CUSTOMER))
            .andExpect(jsonPath("$._embedded.products[*].name", contains("Thesis")))
            .andExpect(jsonPath("$._embedded.products[0].attributes.custom.name").value("Extras"))
            .andExpect(jsonPath("$._embedded.products[0].attributes.customOperatorOnly").doesNotExist())
        // Operators also see drafts, and the expected order is by name (Poster before Thesis), not
        // by creation.
        mockMvc.perform(get("/api/rooms/$room/products").by(OPERATOR))
            .andExpect(jsonPath("$._embedded.products[*].name", contains("Poster", "Thesis")))
            .andExpect(jsonPath("$._embedded.products[1].attributes.customOperatorOnly.name").value("Internal"))
        // The filter picks this room out of every room the tests have made; it should count one
        // published product and one draft.
        mockMvc.perform(get("/api/rooms").by(OPERATOR))
            .andExpect(jsonPath("$._embedded.rooms[?(@.id == $room)].productsPublishedCount").value(1))
            .andExpect(jsonPath("$._embedded.rooms[?(@.id == $room)].productsDraftCount").value(1))

        // A collating attribute with an empty options list fails parsing, and the body carries the
        // reason and the message.
        product(room, "Broken", """{"attributes":{"collating":{"options":[]}}}""")
            .andExpect(status().isBadRequest)
            .andExpect(jsonPath("$.reason").value("PRODUCT_PARSING_ERROR"))
            .andExpect(jsonPath("$.message").value("At least one option is required."))

        // The new definition is sent as an escaped string and is expected back unchanged from the
        // operator view.
        mockMvc.perform(post("/api/products/$published").by(OPERATOR)
            .json("""{"name":"Thesis 2","description":"New","definition":"{\"productVisibility\":\"DRAFT\"}"}"""))
            .andExpect(status().isOk)
        mockMvc.perform(get("/api/products/$published").by(OPERATOR))
            .andExpect(jsonPath("$.name").value("Thesis 2")).andExpect(jsonPath("$.definition").value("{\"productVisibility\":\"DRAFT\"}"))
        // The customer is refused this product's details.
        mockMvc.perform(get("/api/products/$published").by(CUSTOMER)).andExpect(status().isForbidden)
        // After deletion, the renamed product appears nowhere in the room listing.
        mockMvc.perform(delete("/api/products/$published").by(OPERATOR)).andExpect(status().isOk)
        mockMvc.perform(get("/api/rooms/$room/products").by(OPERATOR))
            .andExpect(content().string(not(containsString("Thesis 2"))))
    }

    @Test
    fun `the image links of products and options resolve`() {
        val room = createRoom()
        createProduct(room, "Plain")
        createProduct(room, "Bound", definition)
        createProduct(room, "Spaced", """{"productVisibility":"PUBLISHED","image":"my poster.png"}""")
        // In name order, Bound is [0], Plain [1] and Spaced [2]. A product without an image links
        // to product-default.svg, and option images become absolute links under
        // /api/products/images.
        val products = mockMvc.perform(get("/api/rooms/$room/products").by(CUSTOMER))
            .andExpect(jsonPath("$._embedded.products[1]._links.image.href").value("http://localhost/api/products/images/product-default.svg"))
            .andExpect(jsonPath("$._embedded.products[0].attributes.binding.options[0].image").value("http://localhost/api/products/images/coil.svg"))
            .andReturn().response.contentAsString
        // The image is written under config/custom-images after its folder is created, and deleted
        // in finally so it does not outlive the test even if the request fails.
        val spaced = File("config/custom-images/my poster.png").apply { parentFile.mkdirs(); writeText("poster") }
        try {
            // URI(...) rejects a raw space, so this works only if the link comes back with the
            // space in "my poster.png" encoded.
            mockMvc.perform(get(URI(JsonPath.read<String>(products, "$._embedded.products[2]._links.image.href"))).by(CUSTOMER))
                .andExpect(status().isOk).andExpect(content().string("poster"))
        } finally {
            spaced.delete()
        }
        // The default image is served with the SVG content type.
        mockMvc.perform(get("/api/products/images/product-default.svg").by(CUSTOMER))
            .andExpect(status().isOk).andExpect(content().contentType("image/svg+xml"))
            .andExpect(content().string(containsString("<svg")))
        // No coil.svg file is served, so the option's link answers 404.
        mockMvc.perform(get("/api/products/images/coil.svg").by(CUSTOMER)).andExpect(status().isNotFound)
    }

    @Test
    fun `cost estimation scripts are kept per room and given to products`() {
        val room = createRoom()
        val other = createRoom()
        val product = createProduct(room, "Flyer", definition)
        // Two scripts in this room and one in the other, each returning a fixed total.
        val script = script(room, "Per page", "function estimateCost(input) { return {total: 1, items: []}; }")
        script(room, "Abc", "function estimateCost(input) { return {total: 2, items: []}; }")
        val foreign = script(other, "Elsewhere", "function estimateCost(input) { return {total: 3, items: []}; }")

        // Listed by name, Abc before Per page; the other room's script is absent.
        mockMvc.perform(get("/api/rooms/$room/costEstimationScripts").by(OPERATOR))
            .andExpect(jsonPath("$._embedded.costEstimationScripts[*].name", contains("Abc", "Per page")))
        // An update with only a description is accepted and returns the new value.
        mockMvc.perform(post("/api/costEstimationScripts/$script").by(OPERATOR).json("""{"description":"One"}"""))
            .andExpect(status().isOk).andExpect(jsonPath("$.description").value("One"))
        // A script from another room cannot be given to this room's product.
        mockMvc.perform(post("/api/products/applyCostEstimationScripts").by(OPERATOR)
            .json("""{"costEstimationScriptId":$foreign,"productIds":[$product]}"""))
            .andExpect(status().isUnprocessableEntity)
        mockMvc.perform(post("/api/products/applyCostEstimationScripts").by(OPERATOR)
            .json("""{"costEstimationScriptId":$script,"productIds":[$product]}"""))
            .andExpect(status().isOk)
        // A script a product uses cannot be deleted. The unused foreign script can, which leaves
        // the other room's listing an empty object with no _embedded under the strict comparison.
        mockMvc.perform(delete("/api/costEstimationScripts/$script").by(OPERATOR)).andExpect(status().isUnprocessableEntity)
        mockMvc.perform(delete("/api/costEstimationScripts/$foreign").by(OPERATOR)).andExpect(status().isOk)
        mockMvc.perform(get("/api/rooms/$other/costEstimationScripts").by(OPERATOR)).andExpect(content().json("{}", true))
    }

    @Test
    fun `the product's script estimates the cost of the chosen options`() {
        val room = createRoom()
        val product = createProduct(room, "Thesis", definition)
        // Adds page, binding and delivery costs, copies the product name into description and
        // returns one styled item for the binding.
        val script = script(room, "Pages", """function estimateCost(input) {
            var pages = input.pages.colorPages + input.pages.grayscalePages;
            return {total: pages * input.copies.quantity * input.paperStock.cost + input.binding.cost + input.deliveryOption.cost,
                    description: input.productName,
                    items: [{name: "Binding " + input.binding.name, cost: input.binding.cost, style: "OPTION_2"}]};
        }""")
        // Pages 1 + 4 = 5, copies 2: 5 × 2 × 0.1 = 1.0, plus 2 for Coil = 3.0, so the 8.0 expected
        // below means the room's Delivery option adds 5.
        val request = """{"roomId":$room,"productId":$product,"deliveryOptionName":"Delivery","copies":{"quantity":2},
            "paperStock":{"size":"A4","type":"Plain","color":"White"},"binding":{"name":"Coil"},"pages":{"colorPages":1,"grayscalePages":4}}"""
        val estimate = { mockMvc.perform(post("/api/estimateCost").by(CUSTOMER).json(request)) }

        // Before any script is applied, the estimate is refused with 422.
        estimate().andExpect(status().isUnprocessableEntity)
            .andExpect(jsonPath("$.message").value("Cost estimation not configured for selected product."))
        mockMvc.perform(post("/api/products/applyCostEstimationScripts").by(OPERATOR)
            .json("""{"costEstimationScriptId":$script,"productIds":[$product]}"""))
        estimate().andExpect(status().isOk)
            .andExpect(jsonPath("$.total").value(8.0))
            .andExpect(jsonPath("$.description").value("Thesis"))
            .andExpect(jsonPath("$.items[0].name").value("Binding Coil"))
            .andExpect(jsonPath("$.items[0].style").value("OPTION_2"))

        // Only the content changes; the script's own error text is shown after "Details:" in the
        // 422 message.
        mockMvc.perform(post("/api/costEstimationScripts/$script").by(OPERATOR)
            .json("""{"content":"function estimateCost(input) { throw new Error('boom'); }"}"""))
        estimate().andExpect(status().isUnprocessableEntity)
            .andExpect(jsonPath("$.message").value(containsString("Details: Error: boom")))
    }
}
