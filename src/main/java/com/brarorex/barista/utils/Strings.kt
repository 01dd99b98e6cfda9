/*
 * Null-aware checks on optional strings: isNotNullNorBlank holds for a value with some
 * non-whitespace text, isNotNullAndBlank for a value that is present but empty or whitespace only.
 */
package com.brarorex.barista.utils

/**
 * True for "a" and " a "; false for null, "" and "  ".
 */
fun String?.isNotNullNorBlank(): Boolean = this != null && this.isNotBlank()

/**
 * True for "" and "  "; false for null and for any text, so an absent optional value passes
 * where a present but blank one does not.
 */
fun String?.isNotNullAndBlank(): Boolean = this != null && this.isBlank()
