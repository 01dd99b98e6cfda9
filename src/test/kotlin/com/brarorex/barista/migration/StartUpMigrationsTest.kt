/*
 * Runs two start-up migrations against a named in-memory Derby database built from the Liquibase
 * schema, setting up and reading rows through the JPA repositories and a JdbcTemplate.
 * Replace.NONE keeps the configured datasource instead of an embedded replacement. NOT_SUPPORTED
 * turns off the test transaction, so every save and update commits at once, as at start-up. One
 * test strips email notification settings from rooms and checks which rooms get defaults back; the
 * other seeds Windows-style job file store ids and checks they are rewritten only once.
 */
package com.brarorex.barista.migration

import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import com.brarorex.barista.domain.jobfile.JobFileRepository
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.domain.room.RoomSubmitRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest
import org.springframework.test.context.TestPropertySource
import org.springframework.context.ApplicationContext
import org.springframework.jdbc.core.JdbcTemplate
import org.springframework.test.context.junit4.SpringRunner
import org.springframework.transaction.annotation.Propagation
import org.springframework.transaction.annotation.Transactional

/**
 * The start-up migrations that work through the repositories, on a new in-memory database of their
 * own (Liquibase schema), with each step committed as at start-up.
 */
@RunWith(SpringRunner::class)
@DataJpaTest
@AutoConfigureTestDatabase(replace = AutoConfigureTestDatabase.Replace.NONE)
@TestPropertySource(properties = ["spring.datasource.url=jdbc:derby:memory:start-up-migrations;create=true"])
@Transactional(propagation = Propagation.NOT_SUPPORTED)
class StartUpMigrationsTest {

    /**
     * The email settings migration takes the whole application context rather than a repository.
     */
    @Autowired
    private lateinit var context: ApplicationContext

    @Autowired
    private lateinit var rooms: RoomRepository

    @Autowired
    private lateinit var jobFiles: JobFileRepository

    @Autowired
    private lateinit var jdbc: JdbcTemplate

    /**
     * The database name is fixed and nothing is rolled back, so rows persist between tests; the
     * counts therefore filter by room id.
     */
    @Test
    fun `rooms without email notification settings get enabled defaults and the others keep theirs`() {
        // Saving a room creates its email notification settings, which the deletes below then take
        // away.
        val bare = rooms.save(Room(RoomSubmitRequest("Bare"))).id
        val kept = rooms.save(Room(RoomSubmitRequest("Kept"))).id
        // Bare ends up with no settings at all.
        jdbc.update("""delete from "email_notification_settings" where "room_id" = ?""", bare)
        // Kept holds on to its CUSTOMER_ORDER_SUBMITTED setting, so it still has settings and must
        // not get defaults.
        jdbc.update("""delete from "email_notification_settings" where "room_id" = ? and "type" <> 'CUSTOMER_ORDER_SUBMITTED'""", kept)

        migrateEmailNotificationSettings(context)

        val countEnabledSettings = """select count(*) from "email_notification_settings" where "room_id" = ? and "enabled" = true"""
        // Bare gets one enabled setting for each EmailNotificationType value.
        assertEquals(EmailNotificationType.values().size, jdbc.queryForObject(countEnabledSettings, Int::class.java, bare))
        // Kept is left with its single setting; any default added to it would raise this count.
        assertEquals(1, jdbc.queryForObject(countEnabledSettings, Int::class.java, kept))
    }

    @Test
    fun `windows store ids of job files are rewritten relative to the file store once`() {
        // Raw strings keep the backslashes literal. The first three ids lie under data\files on
        // two drives and under different parent folders; the fourth is already relative and must
        // stay as it is.
        jdbc.update(
            """insert into "job_file" ("id", "name", "size", "uploaded_on", "deleted", "store_id", "page_metadata_color_pages",
                 "page_metadata_grayscale_pages") values (1, 'a.pdf', 1, current_timestamp, false, ?, 0, 0),
                 (2, 'b.pdf', 1, current_timestamp, false, ?, 0, 0), (3, 'c.pdf', 1, current_timestamp, false, ?, 0, 0),
                 (4, 'd.pdf', 1, current_timestamp, false, ?, 0, 0)""",
            """C:\Barista\data\files\2019\05\a.pdf""", """C:\Barista\data\files\2019\06\b.pdf""",
            """D:\Program Files\Barista\data\files\2019\07\c.pdf""", "2019/08/d.pdf"
        )

        // true reports that at least one store id was changed.
        assertTrue(JobFileStoreIdMigration(jobFiles).fixStoreIds())
        // Only the part after data\files is expected to remain, with backslashes turned into
        // slashes; for example, the first becomes 2019/05/a.pdf.
        assertEquals(
            listOf("2019/05/a.pdf", "2019/06/b.pdf", "2019/07/c.pdf", "2019/08/d.pdf"),
            jdbc.queryForList("""select "store_id" from "job_file" order by "id"""", String::class.java)
        )
        // A second run finds nothing left to rewrite and returns false.
        assertFalse(JobFileStoreIdMigration(jobFiles).fixStoreIds())
    }
}
