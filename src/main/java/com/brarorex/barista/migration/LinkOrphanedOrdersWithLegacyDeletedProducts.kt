/*
 * Liquibase statement that links each order still lacking a product_id to its room's
 * LEGACY_DELETED_PRODUCT row, the placeholder that CreateLegacyDeletedProducts inserts. Orders in
 * rooms without that row stay null.
 */
package com.brarorex.barista.migration

import liquibase.database.Database
import liquibase.statement.SqlStatement
import liquibase.statement.core.RawSqlStatement

class LinkOrphanedOrdersWithLegacyDeletedProducts : MigrateProductsConfiguration() {

    override fun getConfirmationMessage(): String = "Linking orphaned orders with legacy deleted products has been completed."

    override fun generateStatements(database: Database?): Array<SqlStatement> {
        return arrayOf(
            RawSqlStatement(
                """update "order" o
set o."product_id" = (select p."id" from "product" p where p."room_id" = o."room_id" and p."name" = 'LEGACY_DELETED_PRODUCT')
where o."product_id" is null"""
            )
        )
    }
}
