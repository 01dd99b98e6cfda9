/*
 * Gives no-op versions of the CustomSqlChange setup and resource methods, so subclasses only
 * supply generateStatements and a confirmation message.
 */
package com.brarorex.barista.migration

import liquibase.change.custom.CustomSqlChange
import liquibase.database.Database
import liquibase.exception.ValidationErrors
import liquibase.resource.ResourceAccessor

/**
 * Base class for migrations to keep Liquibase happy, and not implement junk methods.
 */
abstract class MigrateProductsConfiguration : CustomSqlChange {

    /**
     * Always returns an empty error set, so validation never rejects the change.
     */
    override fun validate(database: Database): ValidationErrors = ValidationErrors()

    override fun setUp() {}

    override fun setFileOpener(resourceAccessor: ResourceAccessor) {}
}
