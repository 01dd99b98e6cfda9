/*
 * Signs requests in. The print server signs users in and forwards their requests with the
 * User-Id header, its own id of the user; the header becomes a BaristaPrincipal built from the
 * print server's details and the local User row, with ROLE_OPERATOR for operators and
 * ROLE_CUSTOMER for everyone else. A request without the header, or naming a user the print
 * server does not know, stays anonymous and is refused with 401. Method security is on, so every
 * @PreAuthorize holds.
 */
package com.brarorex.barista.configuration

import com.brarorex.barista.domain.user.UserNotFoundException
import com.brarorex.barista.domain.user.UserService
import com.brarorex.barista.domain.user.UserServiceException
import com.brarorex.barista.security.BaristaPrincipal
import org.springframework.context.annotation.Configuration
import org.springframework.http.HttpStatus
import org.springframework.security.authentication.AuthenticationServiceException
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity
import org.springframework.security.config.annotation.web.builders.HttpSecurity
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter
import org.springframework.security.config.http.SessionCreationPolicy
import org.springframework.security.core.authority.SimpleGrantedAuthority
import org.springframework.security.core.userdetails.AuthenticationUserDetailsService
import org.springframework.security.core.userdetails.UsernameNotFoundException
import org.springframework.security.web.authentication.HttpStatusEntryPoint
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationProvider
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken
import org.springframework.security.web.authentication.preauth.RequestHeaderAuthenticationFilter

const val USER_ID_HEADER = "User-Id"

@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
class SecurityConfiguration(private val userService: UserService) : WebSecurityConfigurerAdapter() {

    override fun configure(http: HttpSecurity) {
        val userIdFilter = RequestHeaderAuthenticationFilter().apply {
            setPrincipalRequestHeader(USER_ID_HEADER)
            setExceptionIfHeaderMissing(false)
            setAuthenticationManager(authenticationManager())
        }
        http.addFilter(userIdFilter)
            .authorizeRequests().anyRequest().authenticated()
            .and().exceptionHandling().authenticationEntryPoint(HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED))
            // The header, not a cookie, carries who is signed in, so there is no session to forge.
            .and().sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
            .and().csrf().disable()
    }

    override fun configure(auth: AuthenticationManagerBuilder) {
        auth.authenticationProvider(PreAuthenticatedAuthenticationProvider().apply {
            setPreAuthenticatedUserDetailsService(AuthenticationUserDetailsService { principal(it) })
        })
    }

    private fun principal(token: PreAuthenticatedAuthenticationToken): BaristaPrincipal {
        val externalId = token.principal.toString().trim().toLongOrNull()
            ?: throw UsernameNotFoundException("$USER_ID_HEADER '${token.principal}' is not a user id.")
        try {
            val details = userService.details(externalId)
            val user = userService.find(externalId, details)
            val role = if (details.operator) "ROLE_OPERATOR" else "ROLE_CUSTOMER"
            return BaristaPrincipal(user.name, "", listOf(SimpleGrantedAuthority(role)),
                user.id, user.fullName, user.externalId, user.email)
        } catch (e: UserNotFoundException) {
            throw UsernameNotFoundException(e.message, e)
        } catch (e: UserServiceException) {
            throw AuthenticationServiceException(e.message, e)
        }
    }
}
