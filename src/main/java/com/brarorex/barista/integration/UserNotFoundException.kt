/*
 * Thrown when the print server answers 404 for a user id: it knows no such user.
 */
package com.brarorex.barista.integration

class UserNotFoundException : RuntimeException("The print server has no such user.")
