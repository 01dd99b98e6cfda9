/*
 * Wraps a list of PapercutError values in one data class, compared by that list.
 */
package com.brarorex.barista.integration.domain

data class PapercutErrors(
    /**
     * Holds a [List] of Papercut Errors
     *
     * @param errors the list of Papercut Errors. See [PapercutError]
     */
    val errors: List<PapercutError>
)
