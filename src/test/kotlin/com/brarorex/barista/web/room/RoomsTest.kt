/*
 * Tests rooms and the configuration files each room keeps on disk. roomFile points into the room's
 * folder under target/test-data, named with the id padded to two digits (room 7 gives room-07).
 * The tests change a room's workflow, delivery options and details by writing there and then
 * calling the matching reload endpoint. The settings listing reports an error for each file, and a
 * room with any error is flagged in the room list.
 */
package com.brarorex.barista.web.room

import com.brarorex.barista.ApiTest
import org.hamcrest.Matchers.contains
import org.hamcrest.Matchers.containsString
import org.hamcrest.Matchers.not
import org.hamcrest.Matchers.startsWith
import org.junit.Test
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.content
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status
import java.io.File

/**
 * Rooms and their configuration files, through the controllers.
 */
class RoomsTest : ApiTest() {

    /**
     * With an empty name, the result is the room's folder itself.
     */
    private fun roomFile(id: Long, name: String) = File("target/test-data/rooms/room-%02d/$name".format(id))

    @Test
    fun `a new room is a sandbox room that only operators see`() {
        val id = createRoom("Sandbox")
        mockMvc.perform(get("/api/rooms").by(OPERATOR))
            .andExpect(jsonPath("$._embedded.rooms[?(@.id == $id)].type").value("SANDBOX"))
            .andExpect(jsonPath("$._embedded.rooms[?(@.id == $id)].hasConfigurationErrors").value(false))
        // For a customer, the body must not mention this room's id at all.
        mockMvc.perform(get("/api/rooms").by(CUSTOMER)).andExpect(content().string(not(containsString(""""id":$id,"""))))
        // A blank room name is refused.
        mockMvc.perform(post("/api/rooms").by(OPERATOR).json("""{"name":" "}""")).andExpect(status().isBadRequest)
    }

    @Test
    fun `a room is renamed, kept in the sandbox by the licence and deleted with its folder`() {
        val id = createRoom()
        mockMvc.perform(post("/api/rooms/$id/name").by(OPERATOR).json("""{"name":"Renamed"}""")).andExpect(status().isOk)
        mockMvc.perform(get("/api/rooms").by(OPERATOR))
            .andExpect(jsonPath("$._embedded.rooms[?(@.id == $id)].name").value("Renamed"))
        // The licence served in the last test reports 0 rooms, and publishing is refused with
        // PUBLISHED_ROOMS_LIMIT_REACHED; going back to SANDBOX succeeds.
        mockMvc.perform(post("/api/rooms/$id/type").by(OPERATOR).json("""{"type":"PUBLISHED_PRINT_ROOM"}"""))
            .andExpect(status().isUnprocessableEntity)
            .andExpect(jsonPath("$.reason").value("PUBLISHED_ROOMS_LIMIT_REACHED"))
        mockMvc.perform(post("/api/rooms/$id/type").by(OPERATOR).json("""{"type":"SANDBOX"}""")).andExpect(status().isOk)

        mockMvc.perform(delete("/api/rooms/$id").by(OPERATOR)).andExpect(status().isOk)
        // Deleting the room removes its folder, and its order statuses then answer 404.
        assert(!roomFile(id, "").exists())
        mockMvc.perform(get("/api/rooms/$id/orderStatuses").by(OPERATOR)).andExpect(status().isNotFound)
    }

    @Test
    fun `the configuration a room imported is read back`() {
        val id = createRoom()
        // A new room gets a default workflow, default delivery options and markdown details
        // rendered as HTML, and customers can read all three.
        mockMvc.perform(get("/api/rooms/$id/orderStatuses").by(CUSTOMER))
            .andExpect(jsonPath("$._embedded.orderStatuses[0].type").value("New"))
        mockMvc.perform(get("/api/rooms/$id/deliveryOptions").by(CUSTOMER))
            .andExpect(jsonPath("$[0].name").value("Pick up"))
        mockMvc.perform(get("/api/rooms/$id/details").by(CUSTOMER))
            .andExpect(content().string(containsString("<h1>Welcome</h1>")))
        // The comparison is strict: exactly these three files, in this order, each with a null
        // error; only operators may see it.
        mockMvc.perform(get("/api/rooms/$id/settings").by(OPERATOR))
            .andExpect(content().json("""[{"filename":"workflow.json","error":null},
                {"filename":"delivery-options.json","error":null},{"filename":"room-details.md","error":null}]""", true))
        mockMvc.perform(get("/api/rooms/$id/settings").by(CUSTOMER)).andExpect(status().isForbidden)
    }

    @Test
    fun `reloads import the edited files and report an invalid one`() {
        val id = createRoom()
        // The details are replaced, the two delivery option names differ only in case, and one
        // workflow status has a blank name.
        roomFile(id, "room-details.md").writeText("# Open daily")
        roomFile(id, "delivery-options.json").writeText("""[{"name":"Desk","description":"At the desk"},{"name":"desk","description":"Again"}]""")
        roomFile(id, "workflow.json").writeText("""[{"name":"new","type":"New","charging":false},{"name":" ","type":"Completed","charging":false}]""")
        // Each reload answers 200 even when its file is invalid; the error is only recorded for
        // the settings listing.
        mockMvc.perform(get("/api/rooms/$id/settings/roomDetails/reload").by(OPERATOR)).andExpect(status().isOk)
        mockMvc.perform(get("/api/rooms/$id/settings/deliveryOptions/reload").by(OPERATOR)).andExpect(status().isOk)
        mockMvc.perform(get("/api/rooms/$id/settings/orderStatuses/reload").by(OPERATOR)).andExpect(status().isOk)

        mockMvc.perform(get("/api/rooms/$id/details").by(CUSTOMER)).andExpect(content().string(containsString("<h1>Open daily</h1>")))
        // Entry [0] is workflow.json and [1] is delivery-options.json, matching the listing order
        // above; names that differ only in case count as duplicates.
        mockMvc.perform(get("/api/rooms/$id/settings").by(OPERATOR))
            .andExpect(jsonPath("$[0].error", startsWith("Cannot create status form")))
            .andExpect(jsonPath("$[1].error").value("Configuration file has duplicated 'name' values."))
        // The import that failed saved none of the statuses it had already merged.
        mockMvc.perform(get("/api/rooms/$id/orderStatuses").by(OPERATOR))
            .andExpect(jsonPath("$._embedded.orderStatuses[*].name", contains("New", "In progress", "Completed")))
        // A recorded file error flags the room.
        mockMvc.perform(get("/api/rooms").by(OPERATOR))
            .andExpect(jsonPath("$._embedded.rooms[?(@.id == $id)].hasConfigurationErrors").value(true))
        // An unknown room answers 404, and a customer may not reload.
        mockMvc.perform(get("/api/rooms/4242/settings/orderStatuses/reload").by(OPERATOR)).andExpect(status().isNotFound)
        mockMvc.perform(get("/api/rooms/$id/settings/orderStatuses/reload").by(CUSTOMER)).andExpect(status().isForbidden)
    }

    @Test
    fun `settings, language and licence are served`() {
        // The tests run with test as the first active profile.
        mockMvc.perform(get("/api/settings").by(CUSTOMER)).andExpect(jsonPath("$.activeProfiles[0]").value("test"))
        // Outside the dev profile the print server's Locale header wins over Accept-Language.
        mockMvc.perform(get("/api/language").by(CUSTOMER).header("Accept-Language", "de-DE").header("Locale", "fr-CA"))
            .andExpect(jsonPath("$.language").value("fr-CA"))
        mockMvc.perform(get("/api/language").by(CUSTOMER).header("Accept-Language", "de-DE"))
            .andExpect(jsonPath("$.language").value("de-DE"))
        // The licence reports 0 rooms and 0 fab labs.
        mockMvc.perform(get("/api/license").by(CUSTOMER))
            .andExpect(jsonPath("$.rooms").value(0)).andExpect(jsonPath("$.fabLabs").value(0))
    }
}
