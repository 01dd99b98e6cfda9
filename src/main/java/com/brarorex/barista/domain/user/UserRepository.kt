/*
 * Spring Data repository of local users; findById serves the signed-in principal's id, and
 * findByExternalId the print server's id.
 */
package com.brarorex.barista.domain.user

import org.springframework.data.jpa.repository.JpaRepository

interface UserRepository : JpaRepository<User, Long> {

    fun findByExternalId(externalId: Long): User?
}
