/*
 * Charges orders through the charges endpoint as an operator and follows the effect on balances,
 * error responses and order statuses. The order helper submits orders as one customer, optionally
 * with a charge account, and returns their ids. The test then charges them, reloads a room
 * workflow that has a charging status, and checks that only the charged order may enter it.
 * Balances carry over from one charge to the next, so the order of the calls matters.
 */
package com.brarorex.barista.web.charging

import com.brarorex.barista.ApiTest
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.junit.Test
import java.io.File
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

/**
 * Charging orders through the controller, against the print-server stand-in; only this test charges
 * user 1004 (balance 20.00) and shared account 2001 (balance 500).
 */
class ChargingTest : ApiTest() {

    private val user = 1004L

    private fun json(s: String) = jacksonObjectMapper().readTree(s)

    /**
     * account is spliced into the JSON as written, so the default "null" submits the order with no
     * charge account.
     */
    private fun order(room: Long, product: Long, account: String = "null"): Long =
        mockMvc.perform(post("/api/rooms/$room/orders").by(user).json("""{"productId":$product,"title":"Flyers",
            "deliveryOptionName":"Pick up","deliveryOptionDescription":"At the desk","chargeAccount":$account}"""))
            .andExpect(status().isCreated).andReturn().response.contentAsString.let { json(it)["id"].asLong() }

    /**
     * Every charge here is posted by the operator, except the one that checks a customer is
     * refused.
     */
    private fun charge(body: String) = mockMvc.perform(post("/api/charges").by(OPERATOR).json(body))

    @Test
    fun `an operator charges the order's account, and only a charged order takes a charging status`() {
        val room = createRoom()
        // The product id is read from the creation response.
        val product = mockMvc.perform(post("/api/rooms/$room/products").by(OPERATOR).json(
            """{"name":"Flyer","description":"A flyer","definition":"{\"productVisibility\":\"PUBLISHED\"}"}"""))
            .andReturn().response.contentAsString.let { json(it)["id"].asLong() }
        val charged = order(room, product)
        val refused = order(room, product)
        // This order names shared account 2001, so its charge draws on that account's balance
        // rather than the customer's.
        val shared = order(room, product, """{"id":2001,"type":"SHARED","name":"Physics Department"}""")

        // payment.amount reports the amount sent, 4.00, not the total after the adjustment.
        charge("""{"orderId":$charged,"amount":4.00,"adjustment":-1.00,"adjustmentReason":"Reprint"}""")
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.payment.charged").value(true))
            .andExpect(jsonPath("$.payment.amount").value(4.0))
            .andExpect(jsonPath("$.payment.chargedBy.externalId").value(OPERATOR))
        // The total, 3.00, was taken off the personal balance of 20.00.
        charge("""{"orderId":$refused,"amount":17.50}""")
            .andExpect(status().isUnprocessableEntity)
            .andExpect(jsonPath("$.code").value("INSUFFICIENT_BALANCE"))
            .andExpect(jsonPath("$.message").value("Balance 17.00 is less than the amount 17.50."))
        // Here the shared account's balance is checked, and the amount is echoed as sent, 600,
        // without decimal places.
        charge("""{"orderId":$shared,"amount":600}""")
            .andExpect(jsonPath("$.message").value("Balance 500.00 is less than the amount 600."))
        // An adjustment with no reason is a bad request carrying ChargeRequest's validation
        // message.
        charge("""{"orderId":$refused,"amount":1,"adjustment":1}""").andExpect(status().isBadRequest)
            .andExpect(jsonPath("$.message").value("Adjustment reason is required"))
        // An order id that does not exist gives 404.
        charge("""{"orderId":424242,"amount":1}""").andExpect(status().isNotFound)
        // The customer may not charge, not even their own order.
        mockMvc.perform(post("/api/charges").by(user).json("""{"orderId":$refused,"amount":1}""")).andExpect(status().isForbidden)

        // Replaces the room's workflow with three statuses, of which only Paid is marked charging;
        // the room number is padded to two digits in the folder name.
        File("target/test-data/rooms/room-%02d/workflow.json".format(room)).writeText("""[{"name":"New","type":"New","charging":false},
            {"name":"Paid","type":"InProgress","charging":true},{"name":"Done","type":"Completed","charging":false}]""")
        // The new workflow is loaded by this reload call.
        mockMvc.perform(get("/api/rooms/$room/settings/orderStatuses/reload").by(OPERATOR)).andExpect(status().isOk)
        // Paid's id is looked up by name among the room's statuses.
        val paid = mockMvc.perform(get("/api/rooms/$room/orderStatuses").by(OPERATOR)).andReturn().response.contentAsString
            .let { json(it)["_embedded"]["orderStatuses"].first { s -> s["name"].asText() == "Paid" }["id"].asLong() }
        // The refused order was never charged, so moving it to Paid is rejected with 422.
        mockMvc.perform(post("/api/orders/$refused/status").by(OPERATOR).json("""{"id":$paid}""")).andExpect(status().isUnprocessableEntity)
        // The charged order may enter the charging status.
        mockMvc.perform(post("/api/orders/$charged/status").by(OPERATOR).json("""{"id":$paid}""")).andExpect(status().isOk)
        // The failed charges left the refused order uncharged, as its customer sees it.
        mockMvc.perform(get("/api/orders/$refused").by(user)).andExpect(jsonPath("$.payment.charged").value(false))
    }
}
