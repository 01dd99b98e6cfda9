/*
 * Models one product migration outcome: either a Liquibase statement paired with its files, or a
 * failure message.
 */
package com.brarorex.barista.migration

import liquibase.statement.SqlStatement

sealed class ProductMigrationResult {

    /**
     * Carries the generated statement together with the files it was built from.
     */
    data class Success(
        val productFiles: ProductFiles,
        val statement: SqlStatement
    ) : ProductMigrationResult()

    data class Failure(val message: String) : ProductMigrationResult() {
        /**
         * Builds a message naming the room, its short name and both file names, followed by the
         * cause's message, or the throwable itself when that message is null.
         */
        constructor(message: String, productFiles: ProductFiles, cause: Throwable) :
                this(
                    String.format(
                        "%s for [ `%s` | `%s` | `%s` | `%s` ]. Details: %s",
                        message,
                        productFiles.room.name,
                        productFiles.room.shortName,
                        productFiles.definition.name,
                        productFiles.description.name,
                        cause.message
                            ?: cause
                    )
                )
    }
}
