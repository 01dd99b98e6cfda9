/*
 * Carries the name, optional description and content of a new cost estimation script; validate()
 * requires a name and content that are not blank, and a description, when given, that is not
 * blank either.
 */
package com.brarorex.barista.web.cost

data class SubmitCostEstimationScriptRequest(
    val name: String? = null,
    val description: String? = null,
    val content: String? = null,
) {
    fun validate() {
        if (name.isNullOrBlank()) throw InvalidRequest("name is required")
        description?.let {
            if (it.isBlank()) throw InvalidRequest("description cannot be blank")
        }
        if (content.isNullOrBlank()) throw InvalidRequest("content is required")
    }

    class InvalidRequest(message: String?) : RuntimeException(message)
}
