/*
 * Thrown when the print server knows no user with the given id, so no local user can stand for it.
 */
package com.brarorex.barista.domain.user

class UserNotFoundException(externalId: Long) :
    RuntimeException("User not found with externalId = $externalId")
