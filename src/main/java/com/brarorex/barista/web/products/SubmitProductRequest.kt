/*
 * Body for submitting a product; only name is required, and isNotValid uses the same rule as
 * ModifyProductRequest.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.utils.isNotNullAndBlank

data class SubmitProductRequest(
    val name: String,
    val description: String? = null,
    val definition: String? = null
) {
    fun isNotValid() = name.isBlank() || definition.isNotNullAndBlank() || description.isNotNullAndBlank()
}
