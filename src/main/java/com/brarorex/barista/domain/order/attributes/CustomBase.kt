/*
 * Shared mapping of a named custom attribute and its fields, kept in the order they were given.
 * Custom and CustomOperatorOnly extend it, each with its own table and its own join table to the
 * fields; product matching and reports read either through this type.
 */
package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.BaristaEntity
import com.google.common.base.MoreObjects
import javax.persistence.Basic
import javax.persistence.CascadeType
import javax.persistence.FetchType
import javax.persistence.MappedSuperclass
import javax.persistence.OneToMany
import javax.persistence.OrderColumn

/**
 * The fields are saved and deleted with their owner. The list is indexed by a position column, so
 * it is not a bag and can be fetched eagerly together with the order's other collections.
 */
@MappedSuperclass
abstract class CustomBase(
        name: String,
        fields: List<CustomField>
) : BaristaEntity() {

    @Basic(optional = false)
    val name: String = name

    @OneToMany(cascade = [CascadeType.ALL], orphanRemoval = true, fetch = FetchType.EAGER)
    @OrderColumn(name = "position")
    val fields: MutableList<CustomField> = fields.toMutableList()

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("fields", fields)
                .toString()
    }
}
