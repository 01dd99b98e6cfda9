/*
 * Base of the entities that share one id sequence: the id comes from the "default" row of the
 * hibernate_sequences table, one value per insert, and is exposed through Identifiable. It stays
 * 0 until the entity is saved.
 */
package com.brarorex.barista.domain

import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.MappedSuperclass
import javax.persistence.TableGenerator
import org.springframework.hateoas.Identifiable

@MappedSuperclass
abstract class BaristaEntity : Identifiable<Long> {

    /**
     * next_val of the "default" row is the next id handed out; the Liquibase custom changes and
     * FixForProductsConfigurationMigration read and move it with that meaning.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "defaultId")
    @TableGenerator(name = "defaultId",
            table = "hibernate_sequences",
            pkColumnName = "sequence_name",
            valueColumnName = "next_val",
            pkColumnValue = "default",
            allocationSize = 1)
    private var id: Long = 0

    override fun getId(): Long {
        return id
    }
}
