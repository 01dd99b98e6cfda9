/*
 * Persists one name/value pair belonging to a binding, and can build it from request data while
 * rejecting blank input.
 */
package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.BindingAttributeDTO
import javax.persistence.Basic
import javax.persistence.Entity
import javax.persistence.Table

@Entity
@Table(name = "binding_attribute")
data class BindingAttribute(
        @Basic val name: String,
        @Basic val value: String
) : BaristaEntity() {

    /**
     * The primary constructor runs before these checks, so a blank name or value throws
     * InvalidOrderException and no attribute is returned.
     */
    @Throws(InvalidOrderException::class)
    constructor(dto: BindingAttributeDTO): this(
            dto.name,
            dto.value
    ) {
        // The name is checked first, so when both are blank only the name error is reported.
        if (dto.name.isBlank()) throw InvalidOrderException("name is required")
        if (dto.value.isBlank()) throw InvalidOrderException("value is required")
    }

}
