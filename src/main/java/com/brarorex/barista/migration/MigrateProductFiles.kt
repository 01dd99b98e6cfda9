/*
 * Turns each active room's product files on disk into Liquibase SQL statements for the product
 * table. generateStatements fetches the rooms and lists each room's JSON definitions with their
 * matching markdown descriptions. It then splits the rooms: a room with database products but no
 * files gets one delete statement, and every file pair in the other rooms becomes an update. Each
 * pair is migrated on its own into a Success that carries an update, or a Failure that is only
 * logged, so a parse or read error drops just that file's update.
 */
package com.brarorex.barista.migration

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.brarorex.barista.domain.product.parser.ProductDefinitionParser
import liquibase.database.Database
import liquibase.statement.SqlStatement
import liquibase.statement.core.DeleteStatement
import liquibase.statement.core.UpdateStatement
import mu.KotlinLogging
import java.nio.file.Files
import java.nio.file.Paths

/**
 * This custom migration:
 * * Identifies rooms that have products but no product definition files, and deletes their (example) products.
 * * Migrates all the products that have definitions under the `config/rooms/` directory by storing the definition file,
 * and its associated description, into the `product` table.
 */
class MigrateProductFiles : MigrateProductsConfiguration() {

    private val log = KotlinLogging.logger {}

    private val productDefinitionParser = ProductDefinitionParser()
    /**
     * Null-valued properties are left out of the output, which is how a cleared property
     * disappears from the stored definition; the default pretty printer indents the JSON.
     */
    private val jsonWriter = jacksonObjectMapper()
        .setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL)
        .writerWithDefaultPrettyPrinter()

    override fun getConfirmationMessage(): String = "Migration of product configuration files has been completed."

    override fun generateStatements(database: Database): Array<SqlStatement> {
        val rooms = fetchRooms(database)
        // With no rooms the array is empty, so Liquibase runs nothing.
        if (rooms.isEmpty()) {
            log.info { "No rooms found. Products configuration migration is not needed." }
            return emptyArray()
        }
        val roomsWithProductFiles = rooms.map { it to listProductFiles(it) }
        // Example: a room with 3 products and no products directory goes to the first group and is
        // deleted; a room with 0 products and no files goes to the second group but has no files,
        // so it yields no statement.
        val (roomsWithExamples, roomsWithRealProducts) = roomsWithProductFiles.partition {
            it.first.numberOfProducts > 0 && it.second.isEmpty()
        }
        if (roomsWithExamples.isNotEmpty()) {
            log.info { "Deleting example products from ${roomsWithExamples.map { it.first }}" }
        }
        if (roomsWithRealProducts.isNotEmpty()) {
            val productFiles = roomsWithRealProducts.flatMap { it.second }.joinToString("\n\t")
            log.info { "Migrating the following product configuration files:\n\t$productFiles" }
        }
        val result = roomsWithRealProducts.flatMap { it.second }.map { migrateProductsFiles(database, it) }
        result.filterIsInstance<ProductMigrationResult.Failure>().forEach { failure ->
            log.info { failure.message }
        }
        val deleteStatements = roomsWithExamples.map { deleteExampleProducts(it.first) }
        val updateStatements = result.filterIsInstance<ProductMigrationResult.Success>().map { it.statement }
        // Delete statements come first in the array, followed by one update per successfully
        // migrated file.
        return (deleteStatements + updateStatements).toTypedArray()
    }

    /**
     * Removes every product row of the room, whatever its name; room.id is a Long, so it is
     * inlined as a number.
     */
    private fun deleteExampleProducts(room: Room): SqlStatement =
        DeleteStatement(null, null, "product").apply {
            setWhere("\"room_id\" = ${room.id}")
        }

    /**
     * The path is relative to the process working directory. The description file is not checked
     * here, so a missing .md only shows up later as a read failure during migration.
     */
    private fun listProductFiles(room: Room): List<ProductFiles> {
        // A product is composed by a definition in JSON format and a markdown description.
        // The description file name matches the name of the definition file.
        val roomDir = Paths.get("./config/rooms/${room.shortName}/products")
        // An empty list here marks the room as example-only if it has products.
        if (Files.notExists(roomDir)) return listOf()

        // Keeps only regular files with a json extension, so subdirectories and the .md
        // descriptions are skipped.
        return Files.newDirectoryStream(roomDir) {
            val file = it.toFile()
            file.isFile && file.extension == "json"
        }.use { it.map { path ->
            val description = roomDir.resolve("${path.toFile().nameWithoutExtension}.md")
            ProductFiles(
                room = room,
                definition = path.toFile(),
                description = description.toFile()
            )
        } }
    }

    /**
     * The update is keyed on room id plus the name read from the parsed definition, not the file
     * name.
     */
    private fun migrateProductsFiles(database: Database, productFiles: ProductFiles): ProductMigrationResult {
        // Parse product definition JSON, that also validates its structure, and re-encode to JSON.
        val definition = runCatching {
            val definition = productDefinitionParser(productFiles.definition.readText())
            // The first property is cleared, so it is left out of the stored JSON.
            definition.name to jsonWriter.writeValueAsString(definition.copy(null))
        }.onFailure {
            // This return exits migrateProductsFiles directly, so getOrNull below only runs on
            // success and definition is non-null from here on.
            return ProductMigrationResult.Failure(
                message = "Error migrating product deinition JSON",
                productFiles = productFiles,
                cause = it
            )
        }.getOrNull()

        val description = runCatching {
            productFiles.description.readText()
        }.onFailure {
            return ProductMigrationResult.Failure(
                message = "Error migrating product description",
                productFiles = productFiles,
                cause = it
            )
        }.getOrNull()

        // Only the name is escaped here, as it is spliced inside single quotes in the where clause;
        // Liquibase escapes the new column values itself.
        val productName = database.escapeStringForDatabase(definition?.first)
        val update = UpdateStatement(null, null, "product")
        // If no row matches both room and name, the update changes nothing, and no error is raised
        // here.
        update.setWhereClause("\"room_id\" = ${productFiles.room.id} and \"name\" = '${productName}'")
        update.addNewColumnValue("definition", definition?.second)
        update.addNewColumnValue("description", description)

        return ProductMigrationResult.Success(
            productFiles = productFiles,
            statement = update
        )
    }
}
