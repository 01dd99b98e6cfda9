/*
 * Finds the local User for a print server user id. Every call asks the print server for the user's
 * current details, then creates the local row on first sight or refreshes its name, full name and
 * email. The print server is asked outside any transaction; the row is written in the caller's
 * transaction, or in one of its own when there is none.
 */
package com.brarorex.barista.domain.user

import com.brarorex.barista.integration.PapercutService
import com.brarorex.barista.integration.PapercutServiceFailureException
import com.brarorex.barista.integration.UserDetailsRequest
import com.brarorex.barista.integration.UserDetailsResponse
import mu.KotlinLogging
import org.springframework.dao.DataIntegrityViolationException
import org.springframework.stereotype.Service
import org.springframework.transaction.PlatformTransactionManager
import org.springframework.transaction.support.TransactionTemplate
import com.brarorex.barista.integration.UserNotFoundException as PapercutUserNotFoundException

@Service
class UserService(
    private val userRepository: UserRepository,
    private val papercutService: PapercutService,
    transactionManager: PlatformTransactionManager
) {
    private val log = KotlinLogging.logger {}

    private val transactionTemplate = TransactionTemplate(transactionManager)

    /**
     * A user unknown to the print server is UserNotFoundException; a failing print server, or one
     * answering without a body, is UserServiceException. Either way nothing is saved.
     */
    @Throws(UserNotFoundException::class, UserServiceException::class)
    fun find(externalId: Long): User = find(externalId, details(externalId))

    /**
     * The print server's current details of the user, which also say whether the user is an
     * operator.
     */
    @Throws(UserNotFoundException::class, UserServiceException::class)
    fun details(externalId: Long): UserDetailsResponse =
        try {
            papercutService.userDetails(UserDetailsRequest(externalId))
        } catch (e: PapercutUserNotFoundException) {
            throw UserNotFoundException(externalId)
        } catch (e: PapercutServiceFailureException) {
            throw UserServiceException("Cannot fetch details of user with externalId = $externalId.", e)
        } ?: throw UserServiceException("The print server sent no details of user with externalId = $externalId.")

    /**
     * Creates or refreshes the local User from details already fetched with [details].
     */
    fun find(externalId: Long, details: UserDetailsResponse): User =
        try {
            transactionTemplate.execute { save(externalId, details) }!!
        } catch (e: DataIntegrityViolationException) {
            // Two first requests of one user can both find no row; external_id is unique, so the
            // later insert fails. The other row is committed by now, and a second pass refreshes it.
            log.debug { "User with externalId = $externalId was created concurrently; reading it again." }
            transactionTemplate.execute { save(externalId, details) }!!
        }

    private fun save(externalId: Long, details: UserDetailsResponse): User {
        val user = userRepository.findByExternalId(externalId)
        return if (user == null) {
            log.info { "Creating local user for print server user $details" }
            userRepository.saveAndFlush(User(externalId, details.username, details.fullName, details.email))
        } else {
            user.update(details.username, details.fullName, details.email)
            userRepository.saveAndFlush(user)
        }
    }
}
