/*
 * Builds a binding cost input from a request binding by matching its name and sub-attribute
 * name/value pairs against the binding definition's options, taking the cost from the matched
 * option.
 */
@file:JvmName("BindingCostInputKt")

package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.product.attributes.BindingDefinition
import com.brarorex.barista.web.orders.requests.dto.BindingDTO

// Resolves the requested binding and its sub-attributes against the definition; unknown names fail with an NPE.
fun BindingCostInput(definition: BindingDefinition, dto: BindingDTO): BindingCostInput {
    val bindingOption = definition.options.firstOrNull { it.name == dto.name }
    // An empty sub-attribute list is treated like an absent one, so attributes ends up null rather
    // than empty.
    val subAttr = dto.subAttributes?.takeIf { it.isNotEmpty() }
            ?.map { inputAttr ->
                val attr = bindingOption?.attributes?.firstOrNull { def -> def.name == inputAttr.name }
                val attrOption = attr?.options?.firstOrNull { opt -> opt.name == inputAttr.value }

                BindingAttributeCostInput(name = inputAttr.name, option = attrOption!!)
            }

    // Cost always comes from the definition's option, never from the request.
    return BindingCostInput(
            name = dto.name,
            attributes = subAttr,
            cost = bindingOption!!.cost
    )
}
