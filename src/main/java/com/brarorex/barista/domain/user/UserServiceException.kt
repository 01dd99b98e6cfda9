/*
 * Thrown when a user's details cannot be had from the print server: it failed, or answered
 * without them. The print server's failure, if any, is the cause.
 */
package com.brarorex.barista.domain.user

class UserServiceException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
