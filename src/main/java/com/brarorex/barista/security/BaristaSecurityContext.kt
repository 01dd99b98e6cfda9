/*
 * Gives beans the principal of the current request, read from Spring Security's
 * SecurityContextHolder (thread-bound, so it is the principal of the thread's request).
 * Outside an authenticated request there is no BaristaPrincipal and both methods throw.
 */
package com.brarorex.barista.security

import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.stereotype.Component

@Component
class BaristaSecurityContext {

    /**
     * Throws IllegalStateException when no one is signed in or the principal is not a
     * BaristaPrincipal, such as the anonymous user.
     */
    fun user(): BaristaPrincipal {
        val principal = SecurityContextHolder.getContext().authentication?.principal
        return principal as? BaristaPrincipal
            ?: throw IllegalStateException("No signed-in Barista user in the security context (principal: $principal).")
    }

    /**
     * The local User id of the signed-in user, not the print server's external id.
     */
    fun userId(): Long = user().id
}
