/*
 * Liquibase statement generator that gives each room with orphaned orders a deleted placeholder
 * product named LEGACY_DELETED_PRODUCT. It asks the database which rooms need one and reserves ids
 * from the "default" row of hibernate_sequences. It then returns one insert per room followed by a
 * single update that moves the sequence past the ids it used.
 */
package com.brarorex.barista.migration

import java.sql.ResultSet
import liquibase.database.Database
import liquibase.statement.SqlStatement
import liquibase.statement.core.InsertStatement
import liquibase.statement.core.UpdateStatement
import mu.KotlinLogging

class CreateLegacyDeletedProducts : MigrateProductsConfiguration() {

    private val log = KotlinLogging.logger {}

    override fun getConfirmationMessage(): String = "Creating legacy deleted products for orphaned orders has been completed."

    override fun generateStatements(database: Database): Array<SqlStatement> {
        // A room is kept when at least one of its orders has a product_name matching no product
        // row of any room.
        val roomsWithOrphanedOrders = fetchRooms(database).filter { roomHasOrphanedOrders(database, it) }
        // With no rooms to fix, nothing is inserted and the sequence row is left untouched.
        if (roomsWithOrphanedOrders.isEmpty()) {
            return arrayOf()
        }

        // Ids are assigned consecutively from the sequence's current next_val, one per room in
        // fetchRooms order.
        var id = fetchNextValueForDefaultSequence(database)
        val insertStatements = roomsWithOrphanedOrders.map { room ->
            val statementId = id
            id += 1

            InsertStatement(null, null, "product").apply {
                addColumnValue("id", statementId)
                addColumnValue("room_id", room.id)
                addColumnValue("cost_estimation_script_id", null)
                addColumnValue("name", "LEGACY_DELETED_PRODUCT")
                addColumnValue("definition", null)
                addColumnValue("description", "LEGACY_DELETED_PRODUCT")
                addColumnValue("deleted", true)
            }
        }

        // The sequence update comes last in the array, after all the inserts, and stores that
        // one-past-last value as the new next_val.
        return (insertStatements + updateNextValueForDefaultSequence(id)).toTypedArray()
    }

    private fun roomHasOrphanedOrders(database: Database, room: Room): Boolean {
        val result: ResultSet = database.executeQuery(
            """
                select (count(*) > 0) as "hasOrphanedOrders"
                  from "order" o left join "product" p on o."product_name" = p."name"
                where
                  o."room_id" = ${room.id}
                  and p."id" is null
                """.trimIndent()
        )
        // A count query always yields exactly one row, so the cursor is advanced once before
        // reading it.
        result.next()

        val hasOrphanedOrders = result.statement.use { result.getBoolean("hasOrphanedOrders") }

        log.debug { if (hasOrphanedOrders) "$room has orphaned orders. Creating legacy deleted product." else "$room dos not have orphaned orders." }

        return hasOrphanedOrders
    }

    /**
     * Reads next_val from the first row of the "default" sequence entry, which is expected to
     * exist.
     */
    private fun fetchNextValueForDefaultSequence(database: Database): Long {
        val result: ResultSet = database.executeQuery(
            """select "next_val"
from "hibernate_sequences"
where "sequence_name" = 'default'"""
        )
        result.next()
        return result.statement.use { result.getLong("next_val") }
    }

    private fun updateNextValueForDefaultSequence(id: Long): SqlStatement {
        return UpdateStatement(null, null, "hibernate_sequences").apply {
            setWhereClause(""""sequence_name" = 'default'""")
            addNewColumnValue("next_val", id)
        }
    }

}
