/*
 * One error the print server reports for a refused request, such as a charge to an unknown account
 * or one the balance does not cover: a code to tell the cases apart and a readable message.
 */
package com.brarorex.barista.integration.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PapercutError(
    val code: String,
    val message: String? = null
)
