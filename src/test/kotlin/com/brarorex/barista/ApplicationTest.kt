package com.brarorex.barista

import org.junit.Test
import org.junit.runner.RunWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user
import org.springframework.test.context.ActiveProfiles
import org.springframework.test.context.junit4.SpringRunner
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

/**
 * The whole application on a new database: Liquibase builds the schema, Hibernate validates it,
 * and the settings are read through the web layer.
 */
@RunWith(SpringRunner::class)
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class ApplicationTest {

    @Autowired
    private lateinit var mockMvc: MockMvc

    @Test
    fun `the application starts on an empty database and serves its settings`() {
        mockMvc.perform(get("/api/settings").with(user("someone")))
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.currency").value("$"))
            .andExpect(jsonPath("$.fileUploadMaxSize").value(100 * 1024 * 1024))
            .andExpect(jsonPath("$.roomsConfigPath").value(org.hamcrest.Matchers.endsWith("target/test-data/rooms")))
    }
}
