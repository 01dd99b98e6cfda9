/*
 * Thrown when the print server answers 404 for a shared account pin: no shared account with that
 * pin is available to the user.
 */
package com.brarorex.barista.integration

class SharedAccountNotFoundException : RuntimeException("The print server has no such shared account for the user.")
