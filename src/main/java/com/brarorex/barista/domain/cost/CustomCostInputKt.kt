/*
 * Builds a custom cost input from a request custom attribute by matching its fields, by name,
 * against the custom definition and each value against the field's options, so option costs come
 * from the definition.
 */
@file:JvmName("CustomCostInputKt")

package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.product.attributes.CustomDefinition
import com.brarorex.barista.web.orders.requests.dto.CustomDTO

// Fields the definition does not name are left out; values are passed as they were entered.
fun CustomCostInput(definition: CustomDefinition, dto: CustomDTO): CustomCostInput {
    val fields = dto.fields.mapNotNull { inputField ->
        definition.fields.firstOrNull { it.name == inputField.name }?.let { fieldDefinition ->
            CustomCostInput.Field(
                    name = inputField.name,
                    value = inputField.value,
                    option = fieldDefinition.options?.firstOrNull { it.name == inputField.value }
            )
        }
    }

    return CustomCostInput(name = dto.name, fields = fields)
}
