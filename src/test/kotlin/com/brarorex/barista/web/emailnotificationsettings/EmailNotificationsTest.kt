/*
 * Drives customer notification emails and each room's settings for them through the REST
 * controllers. The first test customises and disables settings, walks an order through its
 * statuses and a comment, and checks which emails reach the customer. It also checks that a
 * customer without an address leaves an error status on the comment. The second checks listing,
 * update validation, access rules and the preview, which renders unsaved text with sample data and
 * leaves the stored setting unchanged. Template variables start with a dollar sign, written as
 * ${'$'} inside Kotlin raw strings.
 */
package com.brarorex.barista.web.emailnotificationsettings

import com.brarorex.barista.ApiTest
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.hamcrest.Matchers.contains
import org.hamcrest.Matchers.containsString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

/**
 * The customers' emails and a room's settings of them, through the controllers.
 */
class EmailNotificationsTest : ApiTest() {

    /**
     * Maps each setting type to its id as listed for the room; a repeated type would keep only the
     * last id.
     */
    private fun settingsIds(room: Long): Map<String, Long> =
        jacksonObjectMapper().readTree(mockMvc.perform(get("/api/rooms/$room/emailNotificationSettings").by(OPERATOR))
            .andReturn().response.contentAsString).associate { it["type"].asText() to it["id"].asLong() }

    /**
     * The body is partial; the later listing shows that fields it leaves out keep their stored
     * values.
     */
    private fun update(id: Long, body: String) = mockMvc.perform(post("/api/emailNotificationSettings/$id").by(OPERATOR).json(body))

    @Test
    fun `every email reaches the customer with the room's texts, unless it is turned off or the customer has no address`() {
        val room = createRoom("Mail room")
        val settings = settingsIds(room)
        // The submitted email's subject becomes a template over the product and room names.
        update(settings.getValue("CUSTOMER_ORDER_SUBMITTED"), """{"subject":"${'$'}productName received by ${'$'}roomName"}""")
            .andExpect(status().isOk)
        // The in-progress email is turned off, so moving the order to InProgress must send
        // nothing.
        update(settings.getValue("CUSTOMER_ORDER_STATUS_IN_PROGRESS"), """{"enabled":false}""").andExpect(status().isOk)
        val product = createProduct(room)
        val order = submitOrder(room, product)
        // Maps each status type to its id, which relies on each type appearing once in the room's
        // workflow.
        val statuses = jacksonObjectMapper().readTree(mockMvc.perform(get("/api/rooms/$room/orderStatuses").by(OPERATOR))
            .andReturn().response.contentAsString)["_embedded"]["orderStatuses"].associate { it["type"].asText() to it["id"].asLong() }
        // The order moves to InProgress and then to Completed, in that order.
        listOf("InProgress", "Completed").forEach {
            mockMvc.perform(post("/api/orders/$order/status").by(OPERATOR).json("""{"id":${statuses[it]}}""")).andExpect(status().isOk)
        }
        // An external comment sends an email to the customer.
        mockMvc.perform(post("/api/orders/$order/comments/external").by(OPERATOR).json("""{"text":"Ready at the desk"}"""))

        // Only mail with the room name in its subject is counted, so mail from other rooms is
        // ignored. Three emails are expected: submitted, completed and the comment, with none for
        // the disabled in-progress status.
        val mails = eventually { mailsTo("ann.lee@example.test").filter { "Mail room" in it.subject }.also { assertEquals(3, it.size) } }
        // Subjects are sorted so delivery order does not matter; the second shows the custom
        // template filled in.
        assertEquals(listOf("A new comment has been posted on your Mail room order of Booklet.", "Booklet received by Mail room",
            "Your Mail room order of Booklet has been completed."), mails.map { it.subject }.sorted())
        // Each email links to the customer's page for this order.
        assert(mails.all { "/customer/rooms/$room/orders/$order" in it.html })

        // This order comes from a customer with no email address.
        val orderWithoutAddress = submitOrder(room, product, by = CUSTOMER_WITHOUT_EMAIL)
        mockMvc.perform(post("/api/orders/$orderWithoutAddress/comments/external").by(OPERATOR).json("""{"text":"Ready"}"""))
        // The comment records why no email went out.
        eventually {
            mockMvc.perform(get("/api/orders/$orderWithoutAddress/comments").by(OPERATOR))
                .andExpect(jsonPath("$._embedded.comments[0].emailNotificationStatus").value("ERROR_USER_MISSING_EMAIL"))
        }
    }

    @Test
    fun `a room's email settings are listed with their variables, updated, and previewed unsaved with sample data`() {
        val room = createRoom("Settings room")
        // Types are listed in this fixed order, and each type lists the variables its templates
        // may use.
        mockMvc.perform(get("/api/rooms/$room/emailNotificationSettings").by(OPERATOR))
            .andExpect(jsonPath("$[*].type", contains("CUSTOMER_ORDER_SUBMITTED", "CUSTOMER_ORDER_STATUS_IN_PROGRESS",
                "CUSTOMER_ORDER_STATUS_COMPLETED", "CUSTOMER_RECEIVED_OPERATOR_COMMENT")))
            .andExpect(jsonPath("$[0].variables", contains("customerName", "roomName", "productName")))
            .andExpect(jsonPath("$[3].variables[3]").value("comment.createdBy"))
        // Customers may not read a room's settings.
        mockMvc.perform(get("/api/rooms/$room/emailNotificationSettings").by(CUSTOMER)).andExpect(status().isForbidden)
        // An unknown room gives 404.
        mockMvc.perform(get("/api/rooms/424242/emailNotificationSettings").by(OPERATOR)).andExpect(status().isNotFound)

        val comment = settingsIds(room).getValue("CUSTOMER_RECEIVED_OPERATOR_COMMENT")
        // Disabling the setting and changing its link text is accepted.
        update(comment, """{"enabled":false,"actionLinkText":"Answer"}""").andExpect(status().isOk)
        // A blank message is refused while the setting stays disabled.
        update(comment, """{"message":" "}""").andExpect(status().isBadRequest)
        // A blank message is refused too when the same request enables the setting.
        update(comment, """{"enabled":true,"message":" "}""").andExpect(status().isBadRequest)
        // An unknown setting id gives 404.
        update(424242, """{"enabled":true}""").andExpect(status().isNotFound)

        // A preview uses the body sent rather than the stored setting, and fills the variables
        // with sample data.
        fun preview(subject: String) = mockMvc.perform(post("/api/emailNotificationSettings/$comment/preview").by(OPERATOR).json(
            """{"subject":"$subject","message":"${'$'}comment.createdBy wrote <b>","actionLinkText":"Reply","previousCommentsHeading":"Before"}"""))
        // The message's <b> stays raw in the text part and is escaped in the HTML part, where the
        // heading appears as an h3.
        preview("About ${'$'}productName in ${'$'}roomName")
            .andExpect(jsonPath("$.subject").value("About Booklet in Settings room"))
            .andExpect(jsonPath("$.text", containsString("Olivia Operator wrote <b>")))
            .andExpect(jsonPath("$.html", containsString("Olivia Operator wrote &lt;b&gt;")))
            .andExpect(jsonPath("$.html", containsString("<h3>Before</h3>")))
        // A template that cannot be parsed is a bad request.
        preview("#if(").andExpect(status().isBadRequest)
        // Only the accepted update was stored; the refused updates and the previews changed
        // nothing, and the subject is still the default template.
        mockMvc.perform(get("/api/rooms/$room/emailNotificationSettings").by(OPERATOR))
            .andExpect(jsonPath("$[3].enabled").value(false))
            .andExpect(jsonPath("$[3].actionLinkText").value("Answer"))
            .andExpect(jsonPath("$[3].subject").value("A new comment has been posted on your ${'$'}roomName order of ${'$'}productName."))
    }
}
