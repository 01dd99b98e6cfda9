/*
 * Persists the custom attribute a customer filled in on an order, as a name with its fields; the
 * fields are linked through the custom_fields join table.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.AssociationOverride
import javax.persistence.Entity
import javax.persistence.JoinColumn
import javax.persistence.JoinTable

@Entity
@AssociationOverride(
        name = "fields",
        joinTable = JoinTable(
                name = "custom_fields",
                joinColumns = [JoinColumn(name = "custom_id", referencedColumnName = "id")],
                inverseJoinColumns = [JoinColumn(name = "custom_field_id", referencedColumnName = "id")]
        )
)
class Custom(name: String, fields: List<CustomField>) : CustomBase(name, fields)
