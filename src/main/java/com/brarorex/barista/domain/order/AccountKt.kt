/*
 * Builds an Account from a request DTO under the class's own name, so callers read it like a
 * constructor.
 */
@file:JvmName("AccountKt")

package com.brarorex.barista.domain.order

import com.brarorex.barista.integration.domain.AccountType
import com.brarorex.barista.web.orders.requests.dto.AccountDTO

fun Account(dto: AccountDTO?): Account? {
    if (dto == null) {
        return null
    } else if (dto.type == AccountType.SHARED) {
        // Only SHARED accounts require a name; other types pass a null name through.
        if (dto.name.isNullOrBlank()) {
            throw InvalidOrderException("Account name must not be blank for shared account type.")
        }
    }

    return Account(dto.id, dto.type, dto.name)
}
