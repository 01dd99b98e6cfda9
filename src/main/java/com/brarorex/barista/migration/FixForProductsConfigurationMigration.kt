/*
 * Repairs the database before the application context starts when a products configuration
 * migration recorded in the Liquibase changelog has begun but not completed. onApplicationEvent
 * builds a standalone JDBC data source from environment properties and asks fixRequired whether
 * the changelog holds entry '32.1' without '32.6'. If so, it runs three repairs in order: it
 * deletes soft-deleted rooms with the rows that refer to them, raises the default Hibernate
 * sequence above the highest product id, and releases the Liquibase lock. All steps share one
 * JdbcTemplate and run with no surrounding transaction.
 */
package com.brarorex.barista.migration

import java.sql.Driver

import mu.KotlinLogging

import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent
import org.springframework.context.ApplicationListener
import org.springframework.core.env.Environment
import org.springframework.jdbc.core.JdbcTemplate
import org.springframework.jdbc.datasource.SimpleDriverDataSource

/**
 * Checks the database on startup and cleans up after a products configuration migration
 * that was started but not finished.
 * */
class FixForProductsConfigurationMigration : ApplicationListener<ApplicationEnvironmentPreparedEvent> {

    private val log = KotlinLogging.logger { }

    /**
     * Runs only when the dev or production profile is active. runCatching catches any exception
     * from connecting or from a repair step and logs it, so startup goes on. Steps that finished
     * before the failure stay applied.
     */
    override fun onApplicationEvent(event: ApplicationEnvironmentPreparedEvent) {
        if (event.environment.acceptsProfiles("dev", "production")) {
            runCatching {
                log.info { "Checking if the fix for the migration of products configuration is required." }
                // The environment-prepared event arrives before any Spring beans exist, so the
                // data source is built directly from the spring.datasource properties instead of
                // being injected.
                val jdbc = JdbcTemplate(dataSource(event.environment))
                if (fixRequired(jdbc)) {
                    log.info { "Applying the fix for the migration of products configuration." }
                    removeSoftDeletedRooms(jdbc)
                    // Runs after the rooms and their products are deleted, so the highest product
                    // id it reads counts only the products that remain.
                    fixDefaultHibernateSequence(jdbc)
                    // Released last, so later Liquibase runs are not blocked by a lock that the
                    // unfinished migration left set.
                    removeLiquibaseLock(jdbc)
                    log.info { "Applying the fix for the migration of products configuration has been finished." }
                } else {
                    log.info { "Fix for the migration of products configuration is not required." }
                }
            }.onFailure {
                log.error(it) { "An error occurred when trying to apply the fix for the migration of products configuration" }
            }
        }
    }

    /**
     * Both count queries always return exactly one row, which is why the non-null assertions hold.
     * The fix is due only when the changelog has the row with ID '32.1' and lacks the row with ID
     * '32.6'.
     */
    private fun fixRequired(jdbc: JdbcTemplate): Boolean {

        val productConfigurationMigrationStarted = jdbc.queryForObject(
            "select count(ID) = 1 from DATABASECHANGELOG where ID = '32.1'",
            Boolean::class.java
        )!!

        val productConfigurationMigrationNotFinished = jdbc.queryForObject(
            "select count(ID) = 0 from DATABASECHANGELOG where ID = '32.6'",
            Boolean::class.java,
        )!!

        return productConfigurationMigrationStarted && productConfigurationMigrationNotFinished
    }

    /**
     * Deletes every room whose deleted flag is true, together with its data. For each room the
     * order is: email notification settings, then for each order its job-file links, job files and
     * comments, then the orders, order statuses, products and announcements, and the room row
     * last. An empty result only logs and deletes nothing.
     */
    private fun removeSoftDeletedRooms(jdbc: JdbcTemplate) {

        log.info { "Checking for soft deleted rooms to be removed from the database." }

        val softDeletedRooms = jdbc.queryForList(
            "select \"id\" from \"room\" where \"deleted\" = true",
            Int::class.javaObjectType
        )

        if (softDeletedRooms.isEmpty()) {
            log.info { "Found no soft deleted rooms." }
        }

        for (roomId in softDeletedRooms) {

            log.info { "Removing email notification settings for from room $roomId" }
            val removedSettings = jdbc.update(
                "delete from \"email_notification_settings\" where \"room_id\" = $roomId",
            )
            log.info { "Removed $removedSettings email notification settings from room $roomId" }

            val orderIds = jdbc.queryForList(
                "select \"id\" from \"order\" where \"room_id\" = $roomId",
                Int::class.javaObjectType,
            )

            for (orderId in orderIds) {

                log.info { "Removing job files from order $orderId" }
                val jobFileIds = jdbc.queryForList(
                    "select \"job_file_id\" from \"order_job_files\" where \"order_id\" = $orderId",
                    Int::class.javaObjectType,
                )
                for (jobFileId in jobFileIds) {
                    // The link row in order_job_files is removed before the job_file row it points
                    // to.
                    jdbc.update(
                        "delete from \"order_job_files\" where \"job_file_id\" = $jobFileId",
                    )
                    val removedJobFiles = jdbc.update(
                        "delete from \"job_file\" where \"id\" = $jobFileId"
                    )
                    log.info { "Removed $removedJobFiles job files from order $orderId" }
                }

                log.info { "Removing comments from order $orderId" }
                val removedComments = jdbc.update(
                    "delete from \"comment\" where \"order_id\" = $orderId"
                )
                log.info { "Removed $removedComments comments from order $orderId" }
            }

            log.info { "Removing orders from room $roomId" }

            val removedOrders = jdbc.update(
                "delete from \"order\" where \"room_id\" = $roomId",
            )
            log.info { "Removed $removedOrders orders from room $roomId" }

            log.info { "Removing order statuses from room $roomId" }
            val removedOrderStatuses = jdbc.update(
                "delete from \"order_status\" where \"room_id\" = $roomId",
            )
            log.info { "Removed $removedOrderStatuses order statuses from room $roomId" }

            log.info { "Removing products from room $roomId" }
            val removedProducts = jdbc.update(
                "delete from \"product\" where \"room_id\" = $roomId",
            )
            log.info { "Removed $removedProducts products from room $roomId" }

            log.info { "Removing announcements from room $roomId" }
            val removedAnnouncements = jdbc.update(
                "delete from \"announcement\" where \"room_id\" = $roomId",
            )
            log.info { "Removed $removedAnnouncements announcements from room $roomId" }

            jdbc.update(
                "delete from \"room\" where \"id\" = $roomId",
            )
            log.info { "Removed room $roomId." }
        }
    }

    /**
     * Reads the single lock row with ID 1 and clears LOCKED only when it is set. Running it
     * against a lock that is already released changes nothing.
     */
    private fun removeLiquibaseLock(jdbc: JdbcTemplate) {
        log.info { "Checking if Liquibase lock has to be released." }
        val locked = jdbc.queryForObject(
            "select LOCKED from DATABASECHANGELOGLOCK where ID = 1",
            Boolean::class.java,
        )!!
        if (locked) {
            log.info { "Releasing Liquibase lock." }
            jdbc.update("update DATABASECHANGELOGLOCK set LOCKED = false where ID = 1")
            log.info { "Released Liquibase lock." }
        } else {
            log.info { "Liquibase lock has been already released. Nothing to do." }
        }
    }

    /**
     * Keeps the 'default' row of hibernate_sequences ahead of the product table: if next_val is at
     * or below the highest product id, it becomes that id plus one. For example, next_val 5 with a
     * highest id of 7 becomes 8, while next_val 8 is left unchanged. A null next_val, or an empty
     * product table where max returns null, ends the check without writing.
     */
    private fun fixDefaultHibernateSequence(jdbc: JdbcTemplate) {
        log.info { "Checking if default Hibernate sequence requires fixing." }
        val nextVal = jdbc.queryForObject(
            "select \"next_val\" from \"hibernate_sequences\" where \"sequence_name\" = 'default'",
            Int::class.java
        )

        if (nextVal == null) {
            log.info { "Default Hibernate sequence does not require fixing." }
            return
        }

        val maxProductId =
            jdbc.queryForObject("select max(\"id\") " + "from \"product\"", Int::class.java)

        if (maxProductId == null) {
            log.info { "Default Hibernate sequence does not require fixing." }
            return
        }

        if (nextVal <= maxProductId) {
            val fixedNextVal = maxProductId + 1
            log.info { "Setting default Hibernate sequence to $fixedNextVal." }
            jdbc.update(
                "update \"hibernate_sequences\" " +
                        "set \"next_val\" = $fixedNextVal " +
                        "where \"sequence_name\" = 'default'"
            )
        } else {
            log.info { "Default Hibernate sequence does not require fixing." }
        }
    }

    /**
     * The driver class is loaded by name and instantiated reflectively. The url and username
     * properties must be set, or getRequiredProperty throws, and onApplicationEvent catches and
     * logs that exception.
     */
    private fun dataSource(environment: Environment): SimpleDriverDataSource {
        return SimpleDriverDataSource(
            Class.forName(environment.getProperty("spring.datasource.driver-class-name"))
                .getDeclaredConstructor()
                .newInstance() as Driver,
            environment.getRequiredProperty("spring.datasource.url"),
            environment.getRequiredProperty("spring.datasource.username"),
            environment.getProperty("spring.datasource.password", ""),
        )
    }
}
