/*
 * Checks shared by the validating factories of the product attribute definitions: texts that must
 * not be blank nor longer than an order column holds, and option lists that must not be empty,
 * must not repeat a name ignoring case, and must not mix options with and without images.
 */
package com.brarorex.barista.domain.product.attributes

import com.brarorex.barista.domain.product.parser.InvalidProductDefinitionException

object AttributeValidator {

    /**
     * Orders copy option names into columns of this length.
     */
    private const val MAX_TEXT_LENGTH = 255

    fun validateText(field: String, value: String) {
        if (value.isBlank()) {
            throw InvalidProductDefinitionException("'$field' must not be blank.")
        }
        if (value.length > MAX_TEXT_LENGTH) {
            throw InvalidProductDefinitionException("'$field' must not be longer than $MAX_TEXT_LENGTH characters.")
        }
    }

    /**
     * The key tells two options apart, so ["Glossy", "glossy"] fails with the name as key. With no
     * image function the image rule is skipped.
     */
    internal fun <T> validateOptions(
            options: List<T>,
            key: (T) -> String,
            image: ((T) -> String?)? = null,
            duplicateMessage: String = "Option names must be unique (case insensitive).") {
        if (options.isEmpty()) {
            throw InvalidProductDefinitionException("At least one option is required.")
        }
        if (options.distinctBy { key(it).lowercase() }.size < options.size) {
            throw InvalidProductDefinitionException(duplicateMessage)
        }
        if (image != null) {
            val imageCount = options.count { image(it) != null }
            if (imageCount > 0 && imageCount < options.size) {
                throw InvalidProductDefinitionException("Either all or no options must have images.")
            }
        }
    }

    /**
     * Trailing whitespace is trimmed from an image, and an image that trims to empty becomes null.
     */
    internal fun image(image: String?): String? = image?.trimEnd()?.takeUnless(String::isEmpty)
}
