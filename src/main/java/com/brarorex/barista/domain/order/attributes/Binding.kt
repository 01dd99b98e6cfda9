/*
 * Persists a named binding with its attributes, which are fetched eagerly, saved and deleted
 * through the binding, and kept in ascending id order.
 */
package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.BaristaEntity
import javax.persistence.Basic
import javax.persistence.CascadeType
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.JoinColumn
import javax.persistence.OneToMany
import javax.persistence.OrderBy

/**
 * Attributes removed from the set are deleted as orphans, and each attribute's binding_id is
 * written once on insert and never left null.
 */
@Entity
data class Binding(
        @Basic val name: String,
        @OneToMany(fetch = FetchType.EAGER, cascade = [CascadeType.ALL], orphanRemoval = true)
        @JoinColumn(name = "binding_id", nullable = false, updatable = false)
        @OrderBy("id ASC")
        val attributes: MutableSet<BindingAttribute> = mutableSetOf()
) : BaristaEntity()
