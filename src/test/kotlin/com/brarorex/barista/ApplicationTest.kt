package com.brarorex.barista

import org.hamcrest.Matchers.endsWith
import org.junit.Test
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

/**
 * The whole application on a new database: Liquibase builds the schema, Hibernate validates it,
 * and the settings are read through the web layer.
 */
class ApplicationTest : ApiTest() {

    @Test
    fun `the application starts on an empty database and serves its settings`() {
        mockMvc.perform(get("/api/settings").by(CUSTOMER))
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.currency").value("$"))
            .andExpect(jsonPath("$.fileUploadMaxSize").value(100 * 1024 * 1024))
            .andExpect(jsonPath("$.roomsConfigPath").value(endsWith("target/test-data/rooms")))
    }
}
