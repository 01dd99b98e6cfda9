/*
 * Pairs a filename with an error text that may be null.
 */
package com.brarorex.barista.domain.settings

data class LogEntry(val filename: String, val error: String?)
