/*
 * Calls a remote internal HTTP API through one RestTemplate rooted at the configured API URL and
 * maps its JSON replies onto typed responses. Each method logs the request, sends it, logs the
 * reply and returns the body. All methods except serverInfo send an entity built by authorized,
 * which puts the provider's secret in the Authorization header; serverInfo sends no such header
 * and its result is cached. Failures go to two private handlers that log and rethrow as
 * PapercutServiceFailureException. Before that, some methods turn a 404 into a not-found
 * exception, and charge turns a 400 into a failed charge response.
 */
package com.brarorex.barista.integration

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.integration.domain.EmailSettings
import com.brarorex.barista.integration.domain.License
import com.brarorex.barista.integration.domain.LicenseRaw
import com.brarorex.barista.integration.domain.PapercutErrors
import com.brarorex.barista.integration.domain.SharedAccount
import java.util.function.Supplier
import mu.KotlinLogging
import org.springframework.boot.web.client.RestTemplateBuilder
import org.springframework.cache.annotation.CacheConfig
import org.springframework.cache.annotation.Cacheable
import org.springframework.core.ParameterizedTypeReference
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.HttpMethod.GET
import org.springframework.http.HttpMethod.POST
import org.springframework.http.HttpStatus.BAD_REQUEST
import org.springframework.http.HttpStatus.NOT_FOUND
import org.springframework.http.MediaType.APPLICATION_JSON
import org.springframework.http.client.ClientHttpRequestFactory
import org.springframework.http.client.SimpleClientHttpRequestFactory
import org.springframework.stereotype.Service
import org.springframework.web.client.HttpClientErrorException
import org.springframework.web.client.HttpStatusCodeException
import org.springframework.web.client.RestClientException

@Service
@CacheConfig(cacheNames = ["serverInfo"])
class PapercutService(
    applicationSettings: ApplicationSettings,
    restTemplateBuilder: RestTemplateBuilder,
    private val secretProvider: PapercutSecretProvider
) {
    private val log = KotlinLogging.logger {}

    /**
     * Relative paths in every call below resolve against rootUri. The read timeout is the
     * configured apiTimeout converted to an Int of milliseconds. No connect timeout is set here.
     */
    private val restTemplate = restTemplateBuilder
            .rootUri(applicationSettings.papercut.apiUrl)
            .requestFactory(Supplier<ClientHttpRequestFactory> { SimpleClientHttpRequestFactory() })
            .setReadTimeout(applicationSettings.papercut.apiTimeout.toInt())
            .build()

    /**
     * Fetches the raw license and converts it into License. The body is dereferenced with !!, so
     * an empty reply throws NullPointerException, which neither catch branch wraps.
     */
    @Throws(PapercutServiceFailureException::class)
    fun license(): License {
        // The status-code catch must come before RestClientException because
        // HttpStatusCodeException is a subclass of it. Both handlers return Nothing, which lets
        // them stand in for the missing return value.
        try {
            log.debug { "Sending request GET '/api/internal/license'" }

            val response = restTemplate.exchange("/api/internal/license",
                HttpMethod.GET,
                authorized(),
                LicenseRaw::class.java).body!!

            log.debug { "Received response to GET '/api/internal/license': $response" }
            return License(response)
        } catch (e: HttpStatusCodeException) {
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    /**
     * There are no arguments, so every call made through the Spring proxy shares one cache entry.
     * A thrown exception is not cached, so the next call retries the request.
     */
    @Cacheable("serverInfo")
    @Throws(PapercutServiceFailureException::class)
    fun serverInfo(): ServerInfoResponse {
        try {
            log.debug { "Sending request GET '/api/internal/server-info'" }
            val response = restTemplate.getForObject("/api/internal/server-info",
                ServerInfoResponse::class.java)!!
            log.debug { "Received response to GET '/api/internal/server-info': $response" }
            return response
        } catch (e: HttpStatusCodeException) {
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    /**
     * Reads shareUsageData from serverInfo, so any failure there propagates as
     * PapercutServiceFailureException.
     */
    fun analyticsEnabled(): Boolean = serverInfo().shareUsageData

    @Throws(PapercutServiceFailureException::class, UserNotFoundException::class)
    fun userDetails(request: UserDetailsRequest): UserDetailsResponse? {
        try {
            log.debug { "Sending request GET '/api/internal/users/{userId}' with [userId=${request.userId}]" }

            // request.userId fills the {userId} path variable and is URI-encoded by the template.
            // A missing body is returned as null rather than asserted.
            val response = restTemplate.exchange("/api/internal/users/{userId}",
                GET,
                authorized(),
                UserDetailsResponse::class.java,
                request.userId).body

            log.debug {
                "Received response to GET '/api/internal/users/{userId}' with [userId=${request.userId}]: $response"
            }
            return response
        } catch (e: HttpStatusCodeException) {
            // A 404 means the user is absent and becomes UserNotFoundException; any other status
            // is wrapped as a failure.
            if (e.statusCode == NOT_FOUND) throw UserNotFoundException()
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(PapercutServiceFailureException::class)
    fun users(request: UsersRequest): UsersResponse? {
        try {
            log.debug {
                "Sending request GET '/api/internal/users' with [keyword='${request.keyword}', limit=${request.limit}]"
            }

            // URI variables are filled by position, not by name, so keyword "ann" with limit 10
            // sends ?search-term=ann&results=10.
            val response = restTemplate.exchange(
                "/api/internal/users?search-term={keyword}&results={results}",
                GET,
                authorized(),
                UsersResponse::class.java,
                request.keyword,
                request.limit
            ).body

            log.debug {
                "Received response to GET '/api/internal/users' " +
                    "with [keyword='${request.keyword}', limit=${request.limit}]: $response"
            }
            return response
        } catch (e: HttpStatusCodeException) {
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(PapercutServiceFailureException::class)
    fun charge(request: PapercutChargeRequest): PapercutChargeResponse? {
        try {
            val url = "/api/internal/account-charges"

            log.debug { "Sending request POST '$url' with $request" }

            // authorized(request) sends the charge request as the JSON body together with the
            // Authorization header.
            val response = restTemplate.exchange(url,
                POST,
                authorized(request),
                PapercutChargeResponse::class.java).body

            log.debug { "Received response to POST '$url' with $request: $response" }
            return response

        } catch (e: HttpStatusCodeException) {
            // A 400 carries a JSON error list. Only its first entry is returned, in a response
            // built with false and null, instead of an exception.
            if (e.statusCode == BAD_REQUEST) {
                try {
                    // A fresh mapper with the Kotlin module is built each time an error body has
                    // to be read.
                    val mapper = ObjectMapper().registerKotlinModule()
                    val response = mapper.readValue<PapercutErrors>(e.responseBodyAsString)
                    return PapercutChargeResponse(false, null, response.errors[0])
                } catch (responseReadError: Exception) {
                    // If the body is not valid JSON or its error list is empty, the parse or index
                    // exception ends up here and the 400 is treated as unexpected.
                    handleUnexpectedHttpStatusCode(e)
                }
            }
            // Reached for every status other than 400.
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(PapercutServiceFailureException::class)
    fun registerPrintRooms(request: RegisterPrintRoomsRequest): Unit {
        try {
            val url = "/api/internal/jarrah/print-rooms"

            log.debug { "Sending request POST '$url' with $request" }

            // The reply body is discarded through Void. Any 2xx counts as success.
            restTemplate.exchange(url, POST, authorized(request), Void::class.java)

            log.debug { "Received response to POST '$url' with $request" }

        } catch (e: HttpStatusCodeException) {
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(
        PapercutServiceFailureException::class,
        PapercutServiceNotSupportedException::class,
        UserNotFoundException::class
    )
    fun accountSelectionOptions(userId: Long): AccountSelectionOptionsResponse? {
        try {
            log.debug {
                "Sending request GET '/api/internal/users/{id}/account-selection-options' with [userId=$userId]"
            }

            val response = restTemplate.exchange(
                "/api/internal/users/{id}/account-selection-options",
                GET,
                authorized(),
                AccountSelectionOptionsResponse::class.java,
                userId).body

            log.debug {
                "Received response to GET '/api/internal/users/{id}/account-selection-options' " +
                    "with [userId=$userId]: $response"
            }

            return response
        } catch (e: HttpClientErrorException) {
            // Only 4xx responses reach this branch. A 5xx HttpServerErrorException is not a client
            // error, so it falls to the RestClientException branch, where it is logged with its
            // stack trace rather than its status and body.
            if (e.statusCode == NOT_FOUND) throw UserNotFoundException()
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(
        PapercutServiceFailureException::class,
        PapercutServiceNotSupportedException::class,
        UserNotFoundException::class
    )
    fun sharedAccounts(userId: Long, searchTerm: String?, limit: Int?): List<SharedAccount>? {
        try {
            log.debug {
                "Sending request GET '/api/internal/users/{id}/shared-accounts' " +
                    "with [userId=$userId, searchTerm='$searchTerm', limit=$limit]"
            }

            // The anonymous ParameterizedTypeReference keeps List<SharedAccount> despite type
            // erasure, so Jackson builds typed elements rather than maps. A null searchTerm or
            // limit expands to an empty value, so both query parameters are still sent.
            val response = restTemplate.exchange(
                "/api/internal/users/{id}/shared-accounts?search-term={searchTerm}&limit={limit}",
                GET,
                authorized(),
                object : ParameterizedTypeReference<List<SharedAccount>>() {},
                userId,
                searchTerm,
                limit
            ).body

            log.debug {
                "Received response to GET '/api/internal/users/{id}/shared-accounts' " +
                    "with [userId=$userId, searchTerm='$searchTerm', limit=$limit]: $response"
            }

            return response
        } catch (e: HttpClientErrorException) {
            if (e.statusCode == NOT_FOUND) throw UserNotFoundException()
            handleUnexpectedHttpStatusCode(e)
        } catch (e: RestClientException) {
            handleRestClientError(e)
        }
    }

    @Throws(
        PapercutServiceFailureException::class,
        PapercutServiceNotSupportedException::class,
        SharedAccountNotFoundException::class
    )
    /**
     * The try is used as an expression: its last value, the possibly null body, is the result.
     */
    fun sharedAccount(userId: Long, pin: String): SharedAccount? = try {
        log.debug {
            "Sending request GET '/api/internal/users/{id}/shared-accounts/{pin}' " +
                "with [userId=$userId, pin='$pin']"
        }

        val response = restTemplate.exchange(
            "/api/internal/users/{id}/shared-accounts/{pin}",
                GET,
                authorized(),
                SharedAccount::class.java,
                userId,
                pin
        ).body

        log.debug { "Received response to GET '/api/internal/users/{id}/shared-accounts/{pin}' " +
            "with [userId=$userId, pin='$pin']: $response" }

        response
    } catch (e: HttpStatusCodeException) {
        // A 404 means no shared account matches this user and pin, and it becomes
        // SharedAccountNotFoundException.
        if (e.statusCode == NOT_FOUND) throw SharedAccountNotFoundException()
        handleUnexpectedHttpStatusCode(e)
    } catch (e: RestClientException) {
        handleRestClientError(e)
    }

    /**
     * A missing body is returned as null.
     */
    @Throws(PapercutServiceFailureException::class)
    fun emailSettings(): EmailSettings? = try {
        log.debug { "Sending request GET '/api/internal/email-notifications-settings'" }

        val response = restTemplate.exchange(
            "/api/internal/email-notifications-settings",
            GET,
            authorized(),
            EmailSettings::class.java
        ).body

        log.debug { "Received response to GET '/api/internal/email-notifications-settings': $response" }

        response
    } catch (e: HttpStatusCodeException) {
        handleUnexpectedHttpStatusCode(e)
    } catch (e: RestClientException) {
        handleRestClientError(e)
    }

    /**
     * The secret from secretProvider is read on each call and goes unchanged into Authorization.
     * Content-Type is JSON even for a GET. With no request the entity carries headers only;
     * otherwise the request becomes the body, serialised by the template's converters.
     */
    private fun authorized(request: Any? = null): HttpEntity<*> {
        val headers = HttpHeaders().apply {
            set(HttpHeaders.AUTHORIZATION, secretProvider.secret)
            contentType = APPLICATION_JSON
        }
        return if (request == null) HttpEntity<Any>(headers) else HttpEntity(request, headers)
    }

    /**
     * Covers transport-level failures such as timeouts, I/O errors and unreadable replies. It logs
     * them with the stack trace and rethrows them wrapped.
     */
    private fun handleRestClientError(e: RestClientException): Nothing {
        log.warn("Unexpected error.", e)
        throw PapercutServiceFailureException(e)
    }

    /**
     * Logs the status and raw body of the error reply, then wraps it, keeping the original as the
     * cause.
     */
    private fun handleUnexpectedHttpStatusCode(e: HttpStatusCodeException): Nothing {
        log.warn { "Unexpected HTTP response: code = ${e.statusCode}, response body = ${e.responseBodyAsString}" }
        throw PapercutServiceFailureException(e)
    }
}
