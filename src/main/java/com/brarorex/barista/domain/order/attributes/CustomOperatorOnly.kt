/*
 * Persists the custom attribute only operators may fill in on an order, as a name with its
 * fields; the fields are linked through the custom_operator_only_fields join table.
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
                name = "custom_operator_only_fields",
                joinColumns = [JoinColumn(name = "custom_operator_only_id", referencedColumnName = "id")],
                inverseJoinColumns = [JoinColumn(name = "custom_field_id", referencedColumnName = "id")]
        )
)
class CustomOperatorOnly(name: String, fields: List<CustomField>) : CustomBase(name, fields)
