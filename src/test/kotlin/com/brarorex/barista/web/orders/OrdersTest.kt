/*
 * Covers the order endpoints end to end. setup creates a room with a published product and
 * attaches a script that multiplies the summed pages by copies and paper cost, then adds the
 * binding cost. order posts a complete order for that product and uploads a fresh job file as the
 * same user first; orderId requires 201 and returns the new id. Each test calls setup for its own
 * room, so orders, statuses and the sandbox order limit are not shared between tests. The private
 * json extension parses any response body with the shared mapper.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.ApiTest
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.hamcrest.Matchers.contains
import org.hamcrest.Matchers.containsString
import org.hamcrest.Matchers.startsWith
import org.junit.Assert.assertEquals
import org.junit.Test
import org.springframework.mock.web.MockMultipartFile
import org.springframework.test.web.servlet.ResultActions
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.content
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.header
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status
import java.io.File

/**
 * Orders through the controllers: submitting, listing, viewing, modifying, moving through the
 * workflow, deleting and reporting.
 */
class OrdersTest : ApiTest() {

    private val mapper = jacksonObjectMapper()

    /**
     * Parses the response of a request that has already run; it checks no status, so callers add
     * andExpect first when the status matters.
     */
    private fun ResultActions.json(): JsonNode = mapper.readTree(andReturn().response.contentAsString)

    /** A room with a published product priced by a script, as [Setup]. */
    private fun setup(): Setup {
        val room = createRoom()
        // One A4 paper stock at 0.1 per page, a Coil binding costing 2 with a Coil color
        // sub-attribute, a customer-visible Extras group with a Note field, and an operator-only
        // Internal group with a Press field.
        val definition = """{"productVisibility":"PUBLISHED","attributes":{
            "copies":{"visible":true},
            "paperStock":{"visible":true,"options":[{"size":"A4","type":"Plain","color":"White","cost":0.1}]},
            "binding":{"options":[{"name":"Coil","cost":2,"attributes":[{"name":"Coil color","options":[{"name":"Black"}]}]},{"name":"Staple"}]},
            "custom":{"name":"Extras","fields":[{"name":"Note"}]},
            "customOperatorOnly":{"name":"Internal","fields":[{"name":"Press"}]}}}"""
        val product = mockMvc.perform(post("/api/rooms/$room/products").by(OPERATOR)
            .json(mapper.writeValueAsString(mapOf("name" to "Thesis", "description" to "d", "definition" to definition))))
            .json()["id"].asLong()
        // Missing pages count as 0 pages and a missing binding adds 0. The new script's id is read
        // from Location because this response body is not parsed.
        val script = mockMvc.perform(post("/api/rooms/$room/costEstimationScripts").by(OPERATOR).json(mapper.writeValueAsString(mapOf(
            "name" to "Pages", "content" to """function estimateCost(input) {
                var pages = 0; (input.pages ? [input.pages] : []).forEach(function (p) { pages += p.colorPages + p.grayscalePages; });
                var total = pages * input.copies.quantity * input.paperStock.cost + (input.binding ? input.binding.cost : 0);
                return {total: total, items: []}; }"""))))
            .andReturn().response.getHeader("Location")!!.substringAfterLast('/')
        // Links the script to the product; the response is not checked, so a failure here shows up
        // only as a wrong estimate later.
        mockMvc.perform(post("/api/products/applyCostEstimationScripts").by(OPERATOR)
            .json("""{"costEstimationScriptId":$script,"productIds":[$product]}"""))
        return Setup(room, product)
    }

    data class Setup(val room: Long, val product: Long)

    /**
     * Every call stores a new job file owned by the same user, so each order gets its own file
     * even when the order itself is refused.
     */
    private fun upload(by: Long, name: String = "job.txt"): Long =
        mockMvc.perform(multipart("/api/jobFiles").file(MockMultipartFile("file", name, "text/plain", "text".toByteArray())).by(by))
            .json()["id"].asLong()

    /**
     * extra is inserted verbatim just before the closing brace, so it must begin with a comma;
     * title is inserted without JSON escaping.
     */
    private fun order(setup: Setup, by: Long, title: String = "Thesis", extra: String = ""): ResultActions =
        mockMvc.perform(post("/api/rooms/${setup.room}/orders").by(by).json("""{"productId":${setup.product},"title":"$title",
            "deliveryOptionName":"Pick up","deliveryOptionDescription":"At the desk",
            "jobFiles":[{"id":${upload(by)},"pageMetadata":{"colorPages":1,"grayscalePages":4}}],
            "copies":{"quantity":2},"paperStock":{"size":"A4","type":"Plain","color":"White"},
            "binding":{"name":"Coil","subAttributes":[{"name":"Coil color","value":"Black"}]},
            "custom":{"name":"Extras","fields":[{"name":"Note","value":"Bind it well"}]}$extra}"""))

    private fun orderId(setup: Setup, by: Long, title: String = "Thesis", extra: String = ""): Long =
        order(setup, by, title, extra).andExpect(status().isCreated).json()["id"].asLong()

    @Test
    fun `orders are submitted by customers and by operators for them, within the rules`() {
        val setup = setup()
        /**
         * Pages 1 colour + 4 grayscale = 5, copies 2: 5 × 2 × 0.1 + 2 for the Coil binding = 3.0.
         */
        order(setup, CUSTOMER).andExpect(status().isCreated)
            .andExpect(header().string("Location", startsWith("http://localhost/api/orders/")))
            .andExpect(jsonPath("$.user.externalId").value(CUSTOMER))
            .andExpect(jsonPath("$.status.type").value("New"))
            .andExpect(jsonPath("$.costEstimate.total").value(3.0))
            .andExpect(jsonPath("$.productMatchingStatus.matches").value(true))
        /**
         * An operator may order for another user through userId and may fill the operator-only
         * Internal group.
         */
        order(setup, OPERATOR, "For Bob", ""","userId":$OTHER_CUSTOMER,"customOperatorOnly":{"name":"Internal","fields":[{"name":"Press","value":"Big"}]}""")
            .andExpect(status().isCreated)
            .andExpect(jsonPath("$.user.externalId").value(OTHER_CUSTOMER))
            .andExpect(jsonPath("$.customOperatorOnly.fields[0].value").value("Big"))

        /**
         * The same operator-only group sent by a customer is refused with 403.
         */
        order(setup, CUSTOMER, extra = ""","customOperatorOnly":{"name":"Internal","fields":[{"name":"Press","value":"Big"}]}""")
            .andExpect(status().isForbidden)
        /**
         * A blank title fails validation, and the message names the field.
         */
        order(setup, CUSTOMER, " ").andExpect(status().isBadRequest).andExpect(jsonPath("$.message").value("title must not be blank"))
        /**
         * An unknown product id gives 422, not 404.
         */
        order(setup.copy(product = 999999), CUSTOMER).andExpect(status().isUnprocessableEntity)
        /**
         * With the customer's first order, the operator's order for the other customer and these
         * three, the room holds five orders, so the sixth is refused with 409 and the sandbox
         * limit message.
         */
        repeat(3) { order(setup, CUSTOMER).andExpect(status().isCreated) }
        order(setup, CUSTOMER).andExpect(status().isConflict).andExpect(jsonPath("$.message").value("Sandbox room orders limit reached."))
    }

    @Test
    fun `operators find a room's orders by keyword, status, product and date`() {
        val setup = setup()
        val first = orderId(setup, CUSTOMER, "Blue poster")
        val second = orderId(setup, OTHER_CUSTOMER, "Red flyer")
        // Turns "a=b&c=d" into request parameters on top of sort=id, so results come back in id
        // order (first before second); each pair is split at its first '='.
        val list = { query: String ->
            mockMvc.perform(query.split('&').fold(get("/api/rooms/${setup.room}/orders").param("sort", "id")) { request, parameter ->
                request.param(parameter.substringBefore('='), parameter.substringAfter('='))
            }.by(OPERATOR))
        }
        // An empty result has no _embedded member, and the safe calls turn that into an empty
        // list.
        val ids = { query: String -> list(query).json()["_embedded"]?.get("orders")?.map { it["id"].asLong() } ?: emptyList() }

        // Keywords match without regard to case across the title, the ordering user, option names
        // such as Coil and custom field values such as the Note text.
        assertEquals(listOf(first), ids("keyword=POSTER"))
        assertEquals(listOf(second), ids("keyword=bob.kent"))
        assertEquals(listOf(first, second), ids("keyword=coil"))
        assertEquals(listOf(first, second), ids("keyword=bind it"))
        // An order number is '#' plus the id padded to four digits; for example, id 7 becomes
        // #0007.
        assertEquals(listOf(second), ids("keyword=#${"%04d".format(second)}"))
        assertEquals(emptyList<Long>(), ids("keyword=nothing"))
        // The first status listed for a fresh room is the initial New one, which both orders have.
        val new = mockMvc.perform(get("/api/rooms/${setup.room}/orderStatuses").by(OPERATOR)).json()["_embedded"]["orderStatuses"][0]["id"]
        assertEquals(listOf(first, second), ids("statusId=$new"))
        assertEquals(listOf(first, second), ids("productId=${setup.product}&dateRangeField=SUBMITTED&dateRangeStart=2000-01-01T00:00:00Z"))
        // Neither order has been charged, so a charged-date range that starts in 2000 matches
        // nothing.
        assertEquals(emptyList<Long>(), ids("dateRangeField=CHARGED&dateRangeStart=2000-01-01T00:00:00Z"))
        // Pages are zero-based, so page 1 of size 1 holds the second order, while the total still
        // counts both.
        list("size=1&page=1").andExpect(jsonPath("$.page.totalElements").value(2))
            .andExpect(jsonPath("$._embedded.orders[0].id").value(second))
        // A range whose start lies after its end is refused.
        list("dateRangeField=SUBMITTED&dateRangeStart=2030-01-02T00:00:00Z&dateRangeEnd=2030-01-01T00:00:00Z")
            .andExpect(status().isBadRequest)
        // An unknown status id is refused with 400 rather than giving an empty page.
        list("statusId=999999").andExpect(status().isBadRequest)
        // Only operators may list a room's orders.
        mockMvc.perform(get("/api/rooms/${setup.room}/orders").by(CUSTOMER)).andExpect(status().isForbidden)
    }

    @Test
    fun `customers see their own orders and whether the product still matches`() {
        val setup = setup()
        val id = orderId(setup, CUSTOMER)
        mockMvc.perform(get("/api/orders?roomId=${setup.room}").by(CUSTOMER))
            .andExpect(jsonPath("$._embedded.orders[*].id", contains(id.toInt())))
            .andExpect(jsonPath("$._embedded.orders[0].productName").value("Thesis"))
        mockMvc.perform(get("/api/orders?roomId=${setup.room}").by(OTHER_CUSTOMER)).andExpect(content().json("{}"))
        // Another customer cannot open this order.
        mockMvc.perform(get("/api/orders/$id").by(OTHER_CUSTOMER)).andExpect(status().isForbidden)
        mockMvc.perform(get("/api/orders/$id").by(CUSTOMER))
            .andExpect(jsonPath("$.jobFiles[0].downloadUrl", startsWith("http://localhost/files/")))
            .andExpect(jsonPath("$.productMatchingStatus.matches").value(true))

        // Redefines the product with only A3 paper, only Staple binding and no custom groups, so
        // the A4 paper and Coil binding that were ordered no longer exist.
        mockMvc.perform(post("/api/products/${setup.product}").by(OPERATOR).json(mapper.writeValueAsString(mapOf(
            "name" to "Thesis", "description" to "d", "definition" to """{"productVisibility":"PUBLISHED","attributes":{
            "copies":{"visible":true},"paperStock":{"visible":true,"options":[{"size":"A3","type":"Plain","color":"White"}]},
            "binding":{"options":[{"name":"Staple"}]}}}"""))))
        // The stored order is left unchanged, and its matching status now gives these two reasons
        // in this order.
        mockMvc.perform(get("/api/orders/$id").by(CUSTOMER))
            .andExpect(jsonPath("$.productMatchingStatus.nonMatchReasons", contains("OPTION_NO_LONGER_EXISTS", "ATTRIBUTE_REMOVED")))
    }

    @Test
    fun `a modified order is estimated again and notified`() {
        val setup = setup()
        val id = orderId(setup, CUSTOMER)
        // The job file the order was created with, whose page count is changed next.
        val file = mockMvc.perform(get("/api/orders/$id").by(CUSTOMER)).json()["jobFiles"][0]["id"].asLong()
        // Pages 10 (modified file) + 5 (added file) = 15, copies 3: 15 × 3 × 0.1 + 2 = 6.5.
        mockMvc.perform(post("/api/orders/$id").by(CUSTOMER).json("""{"title":"Thesis 2","copies":{"quantity":3},
            "jobFilesAdded":[{"id":${upload(CUSTOMER)},"pageMetadata":{"colorPages":0,"grayscalePages":5}}],
            "jobFilesModified":[{"id":$file,"pageMetadata":{"colorPages":0,"grayscalePages":10}}]}"""))
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.title").value("Thesis 2"))
            .andExpect(jsonPath("$.costEstimate.total").value(6.5))
        // Only the added file's 5 pages remain and copies stay at 3 from the previous update: 5 ×
        // 3 × 0.1 + 2 = 3.5.
        mockMvc.perform(post("/api/orders/$id").by(CUSTOMER).json("""{"jobFilesRemoved":[$file]}"""))
            .andExpect(jsonPath("$.costEstimate.total").value(3.5))
        // Another customer cannot modify the order.
        mockMvc.perform(post("/api/orders/$id").by(OTHER_CUSTOMER).json("""{"title":"Mine"}""")).andExpect(status().isForbidden)
        // The room's newest notification is the modification.
        mockMvc.perform(get("/api/rooms/${setup.room}/orderNotifications").by(OPERATOR))
            .andExpect(jsonPath("$._embedded.orderNotifications[0].type").value("MODIFIED"))
    }

    @Test
    fun `orders move through the workflow and only new ones are deleted`() {
        val setup = setup()
        val id = orderId(setup, CUSTOMER)
        val other = orderId(setup, CUSTOMER)
        // The room folder name pads the id to two digits (room 3 gives room-03). The file is
        // overwritten with three statuses, and only the last one charges.
        val workflow = File("target/test-data/rooms/room-%02d/workflow.json".format(setup.room))
        workflow.writeText("""[{"name":"New","type":"New","charging":false},{"name":"Printing","type":"InProgress","charging":false},
            {"name":"Paid","type":"Completed","charging":true}]""")
        // The reload response is not checked; the status lookups below fail if the new workflow
        // was not imported.
        mockMvc.perform(get("/api/rooms/${setup.room}/settings/orderStatuses/reload").by(OPERATOR))
        val statuses = mockMvc.perform(get("/api/rooms/${setup.room}/orderStatuses").by(OPERATOR)).json()["_embedded"]["orderStatuses"]
        // first throws NoSuchElementException if a status name is missing after the reload.
        val (printing, paid) = listOf("Printing", "Paid").map { name -> statuses.first { it["name"].asText() == name }["id"] }

        // Only operators may change an order's status.
        mockMvc.perform(post("/api/orders/$id/status").by(CUSTOMER).json("""{"id":$printing}""")).andExpect(status().isForbidden)
        mockMvc.perform(post("/api/orders/$id/status").by(OPERATOR).json("""{"id":$printing}""")).andExpect(status().isOk)
        // Moving from Printing to the charging Paid status is refused with 422, and the order
        // stays at Printing.
        mockMvc.perform(post("/api/orders/$id/status").by(OPERATOR).json("""{"id":$paid}""")).andExpect(status().isUnprocessableEntity)
        mockMvc.perform(get("/api/orders/$id").by(CUSTOMER)).andExpect(jsonPath("$.status.name").value("Printing"))

        // An order that has left New cannot be deleted; the other order, still New, is deleted and
        // then answers 404.
        mockMvc.perform(delete("/api/orders/$id").by(OPERATOR)).andExpect(status().isUnprocessableEntity)
        mockMvc.perform(delete("/api/orders/$other").by(OPERATOR)).andExpect(status().isOk)
        mockMvc.perform(get("/api/orders/$other").by(OPERATOR)).andExpect(status().isNotFound)
    }

    @Test
    fun `the report of a filtered page is a CSV with a column for each option`() {
        val setup = setup()
        orderId(setup, CUSTOMER, "Report me")
        // The keyword filter also narrows the report. Headers join an option with its
        // sub-attribute (Coil Coil color) and a group with its field (Extras Note), and the row
        // holds the title, the user's login and full name, and later the Coil and Black values.
        mockMvc.perform(get("/reports/orders?roomId=${setup.room}&keyword=report").by(OPERATOR))
            .andExpect(status().isOk)
            .andExpect(header().string("Content-Disposition", "attachment;filename=\"orders.csv\""))
            .andExpect(content().string(containsString("\"Coil Coil color\"")))
            .andExpect(content().string(containsString("\"Extras Note\"")))
            .andExpect(content().string(containsString("\"Report me\",\"ann.lee\",\"Ann Lee\"")))
            .andExpect(content().string(containsString("\"Coil\",\"Black\"")))
        // Customers cannot fetch the report.
        mockMvc.perform(get("/reports/orders?roomId=${setup.room}").by(CUSTOMER)).andExpect(status().isForbidden)
    }
}
