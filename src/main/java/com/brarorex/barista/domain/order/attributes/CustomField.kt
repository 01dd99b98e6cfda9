/*
 * Persists one custom field; its name is fixed after creation while its value can be reassigned,
 * and neither may be null.
 */
package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.BaristaEntity
import javax.persistence.Basic
import javax.persistence.Entity

@Entity
data class CustomField(
        @Basic(optional = false) val name: String,
        @Basic(optional = false) var value: String
) : BaristaEntity()
