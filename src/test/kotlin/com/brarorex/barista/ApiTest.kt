package com.brarorex.barista

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import org.junit.runner.RunWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.util.TestPropertyValues
import org.springframework.context.ApplicationContextInitializer
import org.springframework.context.ConfigurableApplicationContext
import org.springframework.test.context.ActiveProfiles
import org.springframework.test.context.ContextConfiguration
import org.springframework.test.context.junit4.SpringRunner
import org.springframework.test.web.servlet.MockMvc
import org.springframework.http.MediaType
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import javax.mail.Multipart
import javax.mail.Part

/**
 * Base of the tests that run the whole application, on one new in-memory database, against the
 * print-server stand-in of stubs/papercut started once for all of them, whose email settings name
 * the in-JVM SMTP sink [PrintServer.mail].
 */
@RunWith(SpringRunner::class)
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
@ContextConfiguration(initializers = [ApiTest.PrintServer::class])
abstract class ApiTest {

    @Autowired
    protected lateinit var mockMvc: MockMvc

    /** Signs the request in as the print server's user [id], as the print server does. */
    protected fun MockHttpServletRequestBuilder.by(id: Long): MockHttpServletRequestBuilder = header("User-Id", id)

    protected fun MockHttpServletRequestBuilder.json(body: String): MockHttpServletRequestBuilder =
        contentType(MediaType.APPLICATION_JSON).content(body)

    /** Creates a sandbox room as an operator and gives its id. */
    protected fun createRoom(name: String = "Print room"): Long =
        mockMvc.perform(post("/api/rooms").by(OPERATOR).json("""{"name":"$name"}"""))
            .andExpect(status().isCreated)
            .andReturn().response.getHeader("Location")!!.substringAfterLast('/').toLong()

    /** Creates a product in the room as an operator, published unless [definition] says otherwise, and gives its id. */
    protected fun createProduct(roomId: Long, name: String = "Booklet", definition: String = """{"productVisibility":"PUBLISHED"}"""): Long =
        mockMvc.perform(post("/api/rooms/$roomId/products").by(OPERATOR).json(jacksonObjectMapper().writeValueAsString(
                mapOf("name" to name, "description" to "A $name", "definition" to definition))))
            .andExpect(status().isOk)
            .andReturn().response.contentAsString.let { jacksonObjectMapper().readTree(it)["id"].asLong() }

    /** Submits an order of the product in the room as the user [by] and gives its id. */
    protected fun submitOrder(roomId: Long, productId: Long, by: Long = CUSTOMER): Long =
        mockMvc.perform(post("/api/rooms/$roomId/orders").by(by).json("""{"productId":$productId,"title":"Thesis",
                "deliveryOptionName":"Pick up","deliveryOptionDescription":"At the desk.","jobFiles":[]}"""))
            .andExpect(status().isCreated)
            .andReturn().response.contentAsString.let { jacksonObjectMapper().readTree(it)["id"].asLong() }

    /** Subject, plain text and HTML of the mails that reached the SMTP sink for [address]. */
    protected fun mailsTo(address: String): List<Mail> = PrintServer.mail.receivedMessages
        .filter { message -> message.allRecipients.any { it.toString() == address } }
        .map { Mail(it.subject, body(it, "text/plain"), body(it, "text/html")) }

    data class Mail(val subject: String, val text: String, val html: String)

    private fun body(part: Part, type: String): String = when {
        part.isMimeType(type) -> part.content as String
        part.isMimeType("multipart/*") -> (part.content as Multipart).let { parts -> (0 until parts.count).joinToString("") { body(parts.getBodyPart(it), type) } }
        else -> ""
    }

    /** Retries [check] for up to ten seconds, for what the program does on other threads. */
    protected fun <T> eventually(check: () -> T): T {
        repeat(100) { runCatching(check).onSuccess { return it }; Thread.sleep(100) }
        return check()
    }

    class PrintServer : ApplicationContextInitializer<ConfigurableApplicationContext> {
        override fun initialize(context: ConfigurableApplicationContext) {
            TestPropertyValues.of("papercut.api-url=http://127.0.0.1:$port").applyTo(context)
        }

        companion object {
            /** The SMTP server of the stand-in's email settings. */
            val mail: GreenMail by lazy {
                GreenMail(ServerSetup(ServerSocket(0).use { it.localPort }, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)).apply { start() }
            }

            val port: Int by lazy {
                val port = ServerSocket(0).use { it.localPort }
                val data = File("target/papercut-data.json")
                data.writeText(File("stubs/papercut/data.json").readText().replace(Regex(""""port": \d+"""), """"port": ${mail.smtp.port}"""))
                val process = ProcessBuilder("python3", "stubs/papercut/server.py", "--port", "$port", "--data", data.path)
                    .redirectErrorStream(true).redirectOutput(File("target/papercut-stand-in.log")).start()
                Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
                repeat(100) {
                    if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return@lazy port
                    Thread.sleep(100)
                }
                error("The print-server stand-in did not start.")
            }
        }
    }

    companion object {
        const val OPERATOR = 1001L
        const val CUSTOMER = 1002L
        const val OTHER_CUSTOMER = 1003L
        const val CUSTOMER_WITHOUT_EMAIL = 1004L
        const val UNKNOWN_USER = 999L
    }
}
