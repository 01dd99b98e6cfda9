/*
 * Body for modifying a product; isNotValid is true when name is blank or when isNotNullAndBlank
 * holds for definition or description.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.utils.isNotNullAndBlank

data class ModifyProductRequest(
    val name: String,
    val description: String?,
    val definition: String? = null
) {
    fun isNotValid() = name.isBlank() || definition.isNotNullAndBlank() || description.isNotNullAndBlank()
}
