/*
 * Raised when no product that has not been deleted has the given id.
 */
package com.brarorex.barista.domain.product

class ProductNotFoundException(id: Long) : RuntimeException("Product not found with id = $id")
