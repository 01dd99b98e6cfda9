/*
 * Spring Security user that also carries the application's id, full name, external id and email;
 * role checks compare authorities with a ROLE_ prefix.
 */
package com.brarorex.barista.security

import com.google.common.base.MoreObjects
import com.brarorex.barista.utils.isNotNullNorBlank
import org.springframework.security.core.GrantedAuthority
import org.springframework.security.core.userdetails.User

class BaristaPrincipal(
    username: String, password: String,
    authorities: List<GrantedAuthority>,
    val id: Long,
    val fullName: String?,
    val externalId: Long,
    val email: String?
) : User(username, password, authorities) {

    /**
     * Matches the exact authority string, so isInRole("ADMIN") needs ROLE_ADMIN.
     */
    fun isInRole(role: String) =
        authorities.any { it.authority == "ROLE_${role}" }

    fun isNotInRole(role: String) =
        authorities.none { it.authority == "ROLE_${role}" }

    /**
     * Falls back to the login username when fullName is null or blank.
     */
    fun getDisplayName(): String =
        if (fullName.isNotNullNorBlank()) fullName!! else username

    /**
     * Leaves out username, password and authorities, listing only these four fields.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("fullName", fullName)
            .add("externalId", externalId)
            .add("email", email).toString()
    }
}
