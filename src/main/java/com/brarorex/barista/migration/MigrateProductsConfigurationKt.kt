/*
 * Holds the JDBC query helpers for the migrations. fetchRooms runs one query through executeQuery
 * and maps each non-deleted room row to a Room that carries its product count.
 */
@file:JvmName("MigrateProductsConfigurationKt")

package com.brarorex.barista.migration

import liquibase.database.Database
import liquibase.database.jvm.JdbcConnection
import java.sql.ResultSet

/**
 * Executes an SQL query and returns the result set.
 */
internal fun Database.executeQuery(query: String): ResultSet {
    // The cast assumes a JDBC-backed connection; any other connection type throws
    // ClassCastException.
    val jdbc = connection as JdbcConnection
    return jdbc.prepareStatement(query).executeQuery()
}

internal fun fetchRooms(database: Database): List<Room> {
    val result = database.executeQuery(
        query = """
            select
              r."id",
              r."name",
              (select count(*) from "product" p where p."room_id" = r."id") as "numberOfProducts"
            from "room" r
            where "deleted" = false
            """.trimIndent()
    )
    // Rows are read in cursor order. The count subquery gives 0 for a room with no products.
    // Closing the statement closes its result set.
    return result.statement.use { emptyList<Room>().toMutableList().apply {
        while (result.next()) {
            add(
                Room(
                    id = result.getLong("id"),
                    name = result.getString("name"),
                    numberOfProducts = result.getLong("numberOfProducts")
                )
            )
        }
    }.toList() }
}
