package com.brarorex.barista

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

/**
 * Base of the tests that run the whole application, on one new in-memory database, against the
 * print-server stand-in of stubs/papercut started once for all of them.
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

    class PrintServer : ApplicationContextInitializer<ConfigurableApplicationContext> {
        override fun initialize(context: ConfigurableApplicationContext) {
            TestPropertyValues.of("papercut.api-url=http://127.0.0.1:$port").applyTo(context)
        }

        companion object {
            val port: Int by lazy {
                val port = ServerSocket(0).use { it.localPort }
                val process = ProcessBuilder("python3", "stubs/papercut/server.py", "--port", "$port")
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
        const val UNKNOWN_USER = 999L
    }
}
