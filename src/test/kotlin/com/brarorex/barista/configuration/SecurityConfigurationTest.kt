/*
 * Sends requests to the whole application through MockMvc, signing in with the by helper.
 * Operators may both list and create rooms, customers may list but not create, and requests with a
 * missing, unknown or non-numeric id are refused.
 */
package com.brarorex.barista.configuration

import com.brarorex.barista.ApiTest
import org.junit.Test
import org.springframework.http.MediaType.APPLICATION_JSON
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

/**
 * Sign-in through the User-Id header, with the users of the print-server stand-in.
 */
class SecurityConfigurationTest : ApiTest() {

    @Test
    fun `an operator passes the operators' checks`() {
        mockMvc.perform(get("/api/rooms").by(OPERATOR)).andExpect(status().isOk)
        // Past the role check, the blank name is refused by the room rules.
        mockMvc.perform(post("/api/rooms").by(OPERATOR).contentType(APPLICATION_JSON).content("""{"name":" "}"""))
            .andExpect(status().isBadRequest)
    }

    @Test
    fun `a customer is signed in but not as an operator`() {
        mockMvc.perform(get("/api/rooms").by(CUSTOMER)).andExpect(status().isOk)
        // The body is a valid room, so the 403 comes from the customer's role and not from the
        // room rules.
        mockMvc.perform(post("/api/rooms").by(CUSTOMER).contentType(APPLICATION_JSON).content("""{"name":"Mine"}"""))
            .andExpect(status().isForbidden)
    }

    @Test
    fun `a request without the header or naming an unknown user is refused`() {
        mockMvc.perform(get("/api/rooms")).andExpect(status().isUnauthorized)
        mockMvc.perform(get("/api/rooms").by(UNKNOWN_USER)).andExpect(status().isUnauthorized)
        mockMvc.perform(get("/api/rooms").header("User-Id", "someone")).andExpect(status().isUnauthorized)
    }
}
