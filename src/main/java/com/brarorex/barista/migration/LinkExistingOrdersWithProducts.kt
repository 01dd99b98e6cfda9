/*
 * Liquibase statement that fills a missing product_id on each order by finding the product in the
 * same room whose name equals the order's product_name. Orders with no matching product keep a
 * null product_id.
 */
package com.brarorex.barista.migration

import liquibase.database.Database
import liquibase.statement.SqlStatement
import liquibase.statement.core.RawSqlStatement

class LinkExistingOrdersWithProducts : MigrateProductsConfiguration() {

    override fun getConfirmationMessage(): String = "Linking existing orders with products has been completed."

    override fun generateStatements(database: Database): Array<SqlStatement> {
        return arrayOf(
            RawSqlStatement(
                """update "order" o
set o."product_id" = (select p."id" from "product" p where p."room_id" = o."room_id" and p."name" = o."product_name")
where o."product_id" is null"""
            )
        )
    }

}
