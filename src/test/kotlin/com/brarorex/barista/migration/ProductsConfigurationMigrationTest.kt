/*
 * Runs the products configuration changesets of the master changelog against a fresh in-memory
 * Derby database, then reads the result back over plain JDBC. Legacy rooms, products, orders and
 * product files are seeded between a partial Liquibase update and a full one. The first test
 * checks how product files and order names without a matching product end up as product rows. The
 * second leaves the changelog lock held after two changesets and calls the repair listener with
 * and without the dev profile before letting Liquibase finish. Each test has its own database
 * through a random URL, and the execute and query helpers commit after each use.
 */
package com.brarorex.barista.migration

import liquibase.Liquibase
import liquibase.database.jvm.JdbcConnection
import liquibase.resource.ClassLoaderResourceAccessor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.springframework.boot.SpringApplication
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent
import org.springframework.mock.env.MockEnvironment
import org.apache.derby.jdbc.EmbeddedDriver
import java.io.File
import java.sql.Connection
import java.sql.Driver
import java.sql.DriverManager
import java.sql.SQLException
import java.util.Properties
import java.util.UUID

/**
 * The products configuration changesets (32.1-32.6) on a new in-memory Derby holding legacy rows, as
 * they were before those changesets ran.
 */
class ProductsConfigurationMigrationTest {

    /**
     * JUnit 4 builds a new instance for each test method, so the random UUID gives every test its
     * own in-memory database; closing the connection in cleanUp does not remove the database, so
     * the unique name is what keeps tests apart.
     */
    private val url = "jdbc:derby:memory:migration-${UUID.randomUUID()}"
    /**
     * create=true makes Derby build the database on this first connection; environmentPrepared
     * hands the same URL, without it, to the repair listener.
     */
    private val connection = DriverManager.getConnection("$url;create=true", "barista", "")
    /**
     * Liquibase works on this same connection, so rows written by execute are visible to the
     * changesets once committed.
     */
    private val liquibase =
        Liquibase("db/changelog/db.changelog-master.yaml", ClassLoaderResourceAccessor(), JdbcConnection(connection))

    /** MigrateProductFiles reads the product files of room-NN under the working directory. */
    private val roomFolder = File("config/rooms/room-91")

    @After
    fun cleanUp() {
        // The product files live under the working directory rather than in the database, so they
        // must be removed or a later run of the first test would find them already there.
        roomFolder.deleteRecursively()
        connection.close()
    }

    @Test
    fun `product files move onto product rows and every legacy order is linked to a product`() {
        // Applies only the first changeset, with no contexts, so the tables exist in their legacy
        // shape for the seed rows below.
        liquibase.update(1, "")
        // The files are written between the partial and the full update, where the later
        // changesets read them; the lowercase "published" is expected back as "PUBLISHED" in the
        // definition.
        File(roomFolder, "products").run {
            mkdirs()
            resolve("posters.json").writeText("""{"name": "Posters", "productVisibility": "published"}""")
            resolve("posters.md").writeText("Posters up to A0, on the customer's paper.")
        }
        // Setting next_val to 20 makes the ids of products the migration creates predictable: the
        // two legacy products take 20 and 21.
        execute(
            """update "hibernate_sequences" set "next_val" = 20 where "sequence_name" = 'default'""",
            """insert into "room" ("id", "name", "type", "deleted") values (91, 'Print room', 'SANDBOX', false),
                 (92, 'Fab lab', 'SANDBOX', false)""",
            // Room 92 has no product files: its product is an example and goes.
            """insert into "product" ("id", "room_id", "name", "deleted") values (10, 91, 'Posters', false),
                 (11, 92, 'Example', false)""",
            """insert into "order" ("id", "room_id", "physical_copy_supplied", "product_name") values
                 (100, 91, false, 'Posters'), (101, 91, false, 'Removed product'), (102, 92, false, 'Example')"""
        )

        // Runs every remaining changeset.
        liquibase.update("")

        // Product 10 keeps its row and gains its description from posters.md, and product 11 is
        // gone. Order 101 names no existing product in room 91 and order 102 lost its product, so
        // each room gets one deleted LEGACY_DELETED_PRODUCT row.
        assertEquals(
            listOf(
                listOf(10L, 91L, "Posters", false, "Posters up to A0, on the customer's paper."),
                listOf(20L, 91L, "LEGACY_DELETED_PRODUCT", true, "LEGACY_DELETED_PRODUCT"),
                listOf(21L, 92L, "LEGACY_DELETED_PRODUCT", true, "LEGACY_DELETED_PRODUCT")
            ),
            query("""select "id", "room_id", "name", "deleted", "description" from "product" order by "id"""")
        )
        // single() on the rows and then on the columns fails unless exactly one row with one
        // column comes back.
        val definition = query("""select "definition" from "product" where "id" = 10""").single().single() as String
        // The definition is the failure message, so a mismatch shows what was stored; the name
        // must have left the definition for its own column.
        assertTrue(definition, "\"PUBLISHED\"" in definition && "Posters" !in definition)
        // Every order now points at a product, including those that named a removed one.
        assertEquals(
            listOf(listOf(100L, 10L), listOf(101L, 20L), listOf(102L, 21L)),
            query("""select "id", "product_id" from "order" order by "id"""")
        )
        // Two ids were taken starting at 20, so the sequence stands at 22.
        assertEquals(listOf(listOf(22L)), query("""select "next_val" from "hibernate_sequences""""))
    }

    @Test
    fun `an interrupted products configuration migration is repaired under dev before Liquibase goes on`() {
        // Two changesets are applied, then the lock row is set by hand below, so the database
        // looks as if an update stopped midway while holding the lock.
        liquibase.update(2, "")
        // Room 94 is marked deleted and has a product, an order, an order status, a comment, a job
        // file linked to its order, an announcement and email settings, so the repair has
        // dependent rows of each kind to remove.
        execute(
            """insert into "room" ("id", "name", "type", "deleted") values (93, 'Print room', 'SANDBOX', false),
                 (94, 'Deleted room', 'SANDBOX', true)""",
            """insert into "product" ("id", "room_id", "name", "deleted") values (50, 93, 'Posters', false),
                 (60, 94, 'Banners', false)""",
            """insert into "order" ("id", "room_id", "physical_copy_supplied", "product_name") values
                 (100, 93, false, 'Posters'), (150, 94, false, 'Banners')""",
            """insert into "order_status" values (7, 94, 'New', 'New', false, false, 0)""",
            """insert into "comment" ("id", "order_id", "user_id", "text", "internal", "submitted") values
                 (64, 150, 1, 'Soon?', false, current_timestamp)""",
            """insert into "job_file" ("id", "name", "size", "uploaded_on", "deleted", "store_id",
                 "page_metadata_color_pages", "page_metadata_grayscale_pages") values
                 (63, 'banner.pdf', 1, current_timestamp, false, 'banner.pdf', 0, 0)""",
            """insert into "order_job_files" values (150, 63)""",
            """insert into "announcement" ("id", "room_id", "text") values (61, 94, 'Closed')""",
            """insert into "email_notification_settings" ("id", "room_id", "type", "enabled", "subject", "message",
                 "action_link_text") values (62, 94, 'CUSTOMER_ORDER_SUBMITTED', true, 's', 'm', 'a')""",
            "update DATABASECHANGELOGLOCK set LOCKED = true"
        )
        val fix = FixForProductsConfigurationMigration()

        // With no active profile the listener must leave the database alone, which the still-held
        // lock confirms.
        fix.onApplicationEvent(environmentPrepared())
        assertEquals(listOf(listOf(true)), query("select LOCKED from DATABASECHANGELOGLOCK"))

        // Under dev the listener repairs the database: room 94 and everything tied to it go, while
        // room 93 and its order stay.
        fix.onApplicationEvent(environmentPrepared("dev"))
        assertEquals(listOf(listOf(93L)), query("""select "id" from "room""""))
        // The subselects are taken from "room", so the single expected row also confirms that one
        // room is left; the last column counts order 100 of room 93.
        assertEquals(
            listOf(listOf(0, 0, 0, 0, 0, 0, 0, 1)),
            query(
                """select (select count(*) from "product" where "room_id" = 94), (select count(*) from "order" where "room_id" = 94),
                  (select count(*) from "order_status"), (select count(*) from "comment"), (select count(*) from "job_file"),
                  (select count(*) from "announcement"), (select count(*) from "email_notification_settings"),
                  (select count(*) from "order") from "room""""
            )
        )
        // 51 is one more than 50, the id of the product that stays.
        assertEquals(listOf(listOf(51L)), query("""select "next_val" from "hibernate_sequences""""))
        // The listener releases the lock; without that, the update below could not take it.
        assertEquals(listOf(listOf(false)), query("select LOCKED from DATABASECHANGELOGLOCK"))

        // Liquibase now applies the changesets that had not run before the interruption.
        liquibase.update("")
        // The changeset recorded at that execution position must be 32.6, showing the run went on
        // to the end of the products configuration changesets.
        assertEquals(listOf(listOf("32.6")), query("select ID from DATABASECHANGELOG where ORDEREXECUTED = 7"))
    }

    /**
     * The listener receives only this event, so these properties are how it reaches the test's
     * database; with no profiles passed, none is active.
     */
    private fun environmentPrepared(vararg profiles: String) = ApplicationEnvironmentPreparedEvent(
        SpringApplication(), arrayOf(),
        MockEnvironment()
            .withProperty("spring.datasource.driver-class-name", PasswordDriver::class.java.name)
            .withProperty("spring.datasource.url", url)
            .withProperty("spring.datasource.username", "barista")
            .withProperty("spring.datasource.password", "secret")
            .apply { setActiveProfiles(*profiles) }
    )

    /** The embedded driver behind the password "secret", as a database server would ask for one. */
    class PasswordDriver(private val driver: Driver = EmbeddedDriver()) : Driver by driver {
        // Refuses any connection that does not carry the configured password, so the test fails if
        // the listener connects without spring.datasource.password; every other Driver method
        // delegates to the embedded driver.
        override fun connect(url: String, info: Properties): Connection? =
            if (info.getProperty("password") == "secret") driver.connect(url, info) else throw SQLException("Wrong password.")
    }

    /**
     * All statements run in the given order on one Statement before the commit; a failing
     * statement throws and leaves the later ones unrun.
     */
    private fun execute(vararg statements: String) {
        connection.createStatement().use { statement -> statements.forEach { statement.execute(it) } }
        connection.commit()
    }

    /**
     * Returns each row as a list of its column values in select order, as getObject hands them
     * back.
     */
    private fun query(sql: String): List<List<Any?>> =
        connection.createStatement().use { statement ->
            val rows = statement.executeQuery(sql)
            // generateSequence stops at the first null, which is produced once next() runs out of
            // rows; JDBC numbers columns from 1.
            generateSequence { if (rows.next()) (1..rows.metaData.columnCount).map { rows.getObject(it) } else null }.toList()
        }.also { connection.commit() }
}
