/*
 * Checks one room's order notifications. Four internal comments on one order and one on an order
 * in a second room create the notifications. A local list helper queries them as an operator, and
 * the test then marks one notification read, then the whole room. Because listings are capped at
 * 3, the first page shows three of the four while totalElements still counts all of them.
 */
package com.brarorex.barista.web.ordernotifications

import com.brarorex.barista.ApiTest
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.hamcrest.Matchers.contains
import org.junit.Assert.assertEquals
import org.junit.Test
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

/**
 * A room's order notifications and their queries, through the controllers (the test settings limit
 * a listing to 3).
 */
class OrderNotificationsTest : ApiTest() {

    @Test
    fun `a room's notifications are listed newest first up to the limit, by status, and marked read`() {
        val room = createRoom()
        val other = createRoom()
        val order = submitOrder(room, createProduct(room))
        val otherOrder = submitOrder(other, createProduct(other))
        // Each accepted internal comment is expected to add one notification: four in room and one
        // in other.
        listOf(order, order, order, order, otherOrder).forEach {
            mockMvc.perform(post("/api/orders/$it/comments/internal").by(OPERATOR).json("""{"text":"Noted"}"""))
                .andExpect(status().isCreated)
        }
        // Defaults to the first room with no query; the roomId parameter lets the last check look
        // at the other room.
        fun list(query: String = "", roomId: Long = room) =
            mockMvc.perform(get("/api/rooms/$roomId/orderNotifications$query").by(OPERATOR))
        val listed = jacksonObjectMapper().readTree(list().andExpect(jsonPath("$.page.totalElements").value(4))
            .andReturn().response.contentAsString)["_embedded"]["orderNotifications"]
        // ids[0] is the newest; both the ids and the createdOn texts must already be in descending
        // order.
        val ids = listed.map { it["id"].asLong() }
        assertEquals(3, ids.size)
        assertEquals(ids.sortedDescending(), ids)
        assertEquals(listed.map { it["createdOn"].asText() }.sortedDescending(), listed.map { it["createdOn"].asText() })

        mockMvc.perform(post("/api/orderNotifications/${ids[0]}").by(OPERATOR).json("""{"status":"READ"}""")).andExpect(status().isOk)
        // json-path returns small numbers as Integer, so the Long id is converted with toInt for
        // contains to match.
        list("?status=READ").andExpect(jsonPath("$._embedded.orderNotifications[*].id", contains(ids[0].toInt())))
        list("?status=UNREAD").andExpect(jsonPath("$.page.totalElements").value(3))

        // Marking the room read affects only that room: 0 unread remain there, while the other
        // room keeps its 1.
        mockMvc.perform(post("/api/rooms/$room/orderNotifications").by(OPERATOR).json("""{"status":"READ"}""")).andExpect(status().isOk)
        list("?status=UNREAD").andExpect(jsonPath("$.page.totalElements").value(0))
        list("?status=UNREAD", other).andExpect(jsonPath("$.page.totalElements").value(1))
    }
}
