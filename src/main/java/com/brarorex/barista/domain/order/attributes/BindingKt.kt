/*
 * Converts an optional binding request into a Binding entity, returning null when the request is
 * absent and rejecting a blank binding name before any attribute is built.
 */
@file:JvmName("BindingKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.BindingDTO

fun Binding(dto: BindingDTO?): Binding? =
        when {
            dto == null -> null
            else -> {
                if (dto.name.isBlank()) {
                    throw InvalidOrderException("Binding name must not be blank.")
                }

                // Null sub-attributes give an empty set, and each sub-attribute passes through the
                // validating BindingAttribute constructor, so one blank entry aborts the whole
                // binding.
                Binding(
                        name = dto.name,
                        attributes = dto.subAttributes
                                ?.asSequence()
                                ?.map { BindingAttribute(it) }
                                ?.toMutableSet()
                                ?: mutableSetOf()
                )
            }
        }
