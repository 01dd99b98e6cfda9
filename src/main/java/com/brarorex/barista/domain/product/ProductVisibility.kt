/*
 * Whether customers see a product: drafts are shown to operators only, published products to
 * everyone.
 */
package com.brarorex.barista.domain.product

enum class ProductVisibility {
    DRAFT,
    PUBLISHED
}
