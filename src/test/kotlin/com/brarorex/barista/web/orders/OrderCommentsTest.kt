/*
 * Drives one order's comment thread. A local comment helper posts an external or internal comment
 * as a given user. Listings are then checked for each role, and the mail and notifications that
 * the operator's external comment caused are inspected. The order of the posts matters, because
 * listings are expected newest first and the mail must include the earlier external comment.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.ApiTest
import org.hamcrest.Matchers.contains
import org.junit.Test
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

/**
 * An order's comments, through the controllers.
 */
class OrderCommentsTest : ApiTest() {

    @Test
    fun `operators see all comments, the customer the external ones, who is emailed an operator's with the earlier ones`() {
        val room = createRoom("Comments room")
        val order = submitOrder(room, createProduct(room))
        fun comment(kind: String, by: Long, text: String) =
            mockMvc.perform(post("/api/orders/$order/comments/$kind").by(by).json("""{"text":"$text"}"""))
        comment("external", CUSTOMER, "Thick paper, please").andExpect(status().isCreated)
        comment("internal", OPERATOR, "We are out of it").andExpect(status().isCreated)
        comment("external", OPERATOR, "Thin paper it is").andExpect(status().isCreated)
        // Customers may not post internal comments, and a customer who does not own the order may
        // not post at all.
        comment("internal", CUSTOMER, "Psst").andExpect(status().isForbidden)
        comment("external", OTHER_CUSTOMER, "Not mine").andExpect(status().isForbidden)
        // Text made only of whitespace is refused with 400.
        comment("external", OPERATOR, " ").andExpect(status().isBadRequest)

        // Operators see the three accepted comments, newest first; the refused posts left nothing
        // behind.
        mockMvc.perform(get("/api/orders/$order/comments").by(OPERATOR))
            .andExpect(jsonPath("$._embedded.comments[*].text", contains("Thin paper it is", "We are out of it", "Thick paper, please")))
        mockMvc.perform(get("/api/orders/$order/comments").by(OTHER_CUSTOMER)).andExpect(status().isForbidden)
        // The customer sees only external comments, and only the operator's shows SENT; the
        // customer's own comment has a null email status.
        eventually {
            mockMvc.perform(get("/api/orders/$order/comments").by(CUSTOMER))
                .andExpect(jsonPath("$._embedded.comments[*].text", contains("Thin paper it is", "Thick paper, please")))
                .andExpect(jsonPath("$._embedded.comments[*].emailNotificationStatus", contains("SENT", null)))
        }
        // single fails unless exactly one mail to this address has this subject, which is built
        // from the room name and the product name.
        val mail = mailsTo("ann.lee@example.test").single { it.subject == "A new comment has been posted on your Comments room order of Booklet." }
        assert("Olivia Operator, " in mail.text && "Thin paper it is" in mail.text && "Thick paper, please" in mail.text)
        // The internal comment posted between the two external ones must not reach the customer's
        // mail.
        assert("We are out of it" !in mail.text)
        // With listings capped at three, these are the room's three newest notifications, and each
        // is for an added comment.
        mockMvc.perform(get("/api/rooms/$room/orderNotifications").by(OPERATOR))
            .andExpect(jsonPath("$._embedded.orderNotifications[*].type", contains("COMMENT_ADDED", "COMMENT_ADDED", "COMMENT_ADDED")))
    }
}
