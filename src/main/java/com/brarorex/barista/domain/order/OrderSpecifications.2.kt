package com.brarorex.barista.domain.order

import org.springframework.data.jpa.domain.Specification

private inline fun Specification<Order>.optionalAnd(other: () -> Specification<Order>?): Specification<Order> = other.invoke()
    ?.let { this.and(it) }
    ?: this

private inline fun Specification<Order>.optionalOr(other: () -> Specification<Order>?): Specification<Order> = other.invoke()
    ?.let { this.or(it) }
    ?: this
