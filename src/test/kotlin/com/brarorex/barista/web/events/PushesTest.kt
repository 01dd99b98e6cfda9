/*
 * Connects a STOMP client over WebSocket to the server started on a random port under the dev
 * profile, subscribes to the order and notification topics, and records every frame. It then
 * submits an order, adds internal comments and deletes the order through MockMvc. It checks which
 * order pushes arrive and that notification pushes are held to the 2s rate-limit period set in the
 * properties. Fixed sleeps give the subscriptions time to register and the pushes time to arrive.
 */
package com.brarorex.barista.web.events

import com.brarorex.barista.ApiTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.web.server.LocalServerPort
import org.springframework.messaging.converter.MappingJackson2MessageConverter
import org.springframework.messaging.simp.stomp.StompFrameHandler
import org.springframework.messaging.simp.stomp.StompHeaders
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter
import org.springframework.test.context.ActiveProfiles
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.web.socket.WebSocketHttpHeaders
import org.springframework.web.socket.client.standard.StandardWebSocketClient
import org.springframework.web.socket.messaging.WebSocketStompClient
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit.SECONDS

/**
 * The pushes a STOMP client subscribed at /ws receives under the dev profile.
 */
@ActiveProfiles("dev")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = ["order-notifications.rate-limit-period=2s"])
class PushesTest : ApiTest() {

    /**
     * Spring fills in the port the server started on.
     */
    @LocalServerPort
    private var port = 0

    @Test
    fun `order changes are pushed, and notification changes at most once a period`() {
        // Payloads are converted from JSON into maps.
        val client = WebSocketStompClient(StandardWebSocketClient()).apply { messageConverter = MappingJackson2MessageConverter() }
        // Waits up to ten seconds; get throws ExecutionException when the connection fails.
        fun connect(headers: WebSocketHttpHeaders) =
            client.connect("ws://127.0.0.1:$port/ws", headers, object : StompSessionHandlerAdapter() {}).get(10, SECONDS)
        // Without a User-Id header the connection is refused.
        assert(runCatching { connect(WebSocketHttpHeaders()) }.exceptionOrNull() is ExecutionException)
        val session = connect(WebSocketHttpHeaders().apply { add("User-Id", "$OPERATOR") })
        // Frames arrive on other threads, so a concurrent queue collects them; each entry pairs
        // the topic with its payload.
        val pushes = ConcurrentLinkedQueue<Pair<String, Map<*, *>>>()
        listOf("orders.updated", "orderNotifications.updated").forEach { topic ->
            session.subscribe("/topic/$topic", object : StompFrameHandler {
                // Asks the converter for a Map, which handleFrame then casts.
                override fun getPayloadType(headers: StompHeaders) = Map::class.java
                override fun handleFrame(headers: StompHeaders, payload: Any?) { pushes.add(topic to payload as Map<*, *>) }
            })
        }
        // Gives the subscriptions time to register before anything is pushed.
        Thread.sleep(500)

        val room = createRoom()
        val order = submitOrder(room, createProduct(room))
        // Three internal comments in quick succession change the notifications three times.
        repeat(3) { mockMvc.perform(post("/api/orders/$order/comments/internal").by(OPERATOR).json("""{"text":"Noted"}""")) }
        mockMvc.perform(delete("/api/orders/$order").by(OPERATOR))
        // 3000 ms is longer than the 2s period, so any held-back notification push has had time to
        // go out.
        Thread.sleep(3000)

        // Exactly two order pushes are expected, in this order: one with the customer's id and
        // created true, then one with the operator's id and created false.
        assertEquals(listOf(CUSTOMER to true, OPERATOR to false), pushes.filter { it.first == "orders.updated" }.map { (it.second["userId"] as Number).toLong() to it.second["created"] })
        // Three comments and a deletion within about one period give one push, or two if they fall
        // on both sides of a period boundary.
        assert(pushes.count { it.first == "orderNotifications.updated" } in 1..2)
    }
}
