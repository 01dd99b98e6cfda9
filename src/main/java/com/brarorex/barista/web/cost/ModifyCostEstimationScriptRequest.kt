/*
 * Carries optional name, description and content for a script change; validate() skips null fields
 * and throws InvalidRequest only for a field that is present but blank, such as "  ".
 */
package com.brarorex.barista.web.cost

data class ModifyCostEstimationScriptRequest(
    val name: String? = null,
    val description: String? = null,
    val content: String? = null,
) {
    fun validate() {
        name?.let {
            if (it.isBlank()) throw InvalidRequest("name should not be blank")
        }
        description?.let {
            if (it.isBlank()) throw InvalidRequest("description cannot be blank")
        }
        content?.let {
            if (it.isBlank()) throw InvalidRequest("content cannot be blank")
        }
    }

    class InvalidRequest(message: String?) : RuntimeException(message)
}
