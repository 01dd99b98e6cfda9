/*
 * Tests the print-server client over mocked HTTP. Each test queues expected requests, which must
 * arrive in that order, and the @After hook then checks that all of them were made. The tests
 * cover the plain calls' paths, key header and parsed answers; how errors are mapped (404 to
 * not-found exceptions for user and shared-account lookups, anything else to a failure exception);
 * caching of serverInfo in a small Spring context; and the three outcomes of a charge.
 */
package com.brarorex.barista.integration

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.configuration.settings.PapercutSettings
import com.brarorex.barista.integration.domain.AccountType
import com.brarorex.barista.integration.domain.PapercutError
import com.brarorex.barista.integration.domain.SharedAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.springframework.boot.test.web.client.MockServerRestTemplateCustomizer
import org.springframework.boot.web.client.RestTemplateBuilder
import org.springframework.cache.annotation.EnableCaching
import org.springframework.cache.concurrent.ConcurrentMapCacheManager
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import org.springframework.context.annotation.Bean
import org.springframework.http.HttpHeaders.AUTHORIZATION
import org.springframework.http.HttpMethod
import org.springframework.http.HttpMethod.GET
import org.springframework.http.HttpMethod.POST
import org.springframework.http.HttpStatus.NOT_FOUND
import org.springframework.http.HttpStatus.UNAUTHORIZED
import org.springframework.http.MediaType.APPLICATION_JSON
import org.springframework.test.web.client.RequestMatcher
import org.springframework.test.web.client.match.MockRestRequestMatchers.content
import org.springframework.test.web.client.match.MockRestRequestMatchers.header
import org.springframework.test.web.client.match.MockRestRequestMatchers.method
import org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo
import org.springframework.test.web.client.response.MockRestResponseCreators.withBadRequest
import org.springframework.test.web.client.response.MockRestResponseCreators.withNoContent
import org.springframework.test.web.client.response.MockRestResponseCreators.withServerError
import org.springframework.test.web.client.response.MockRestResponseCreators.withStatus
import org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess
import java.io.File
import java.math.BigDecimal
import java.util.function.Supplier

/**
 * PapercutService against a mock print server bound to the RestTemplate it builds (its paths are
 * matched relative to the root URI).
 */
class PapercutServiceTest {

    private val secret = "stubs/papercut/papercut.secret"
    /**
     * The expected Authorization header is the secret file's content, trimmed; the file path is
     * relative to the working directory.
     */
    private val key = File(secret).readText().trim()
    private val settings = ApplicationSettings(papercut = PapercutSettings(secret = secret, apiUrl = "http://print.test"))
    private val customizer = MockServerRestTemplateCustomizer()
    /**
     * The builder carries the customizer, so any RestTemplate the service builds is bound to the
     * mock server.
     */
    private val service = PapercutService(settings, RestTemplateBuilder(customizer), PapercutSecretProvider(settings))
    /**
     * A getter, so the server is looked up on each use; the customizer only has a server once a
     * RestTemplate has been customized.
     */
    private val server get() = customizer.server

    /**
     * Every path is prefixed with "/api/internal", and by default the raw key must be sent as the
     * Authorization header, with no scheme before it.
     */
    private fun expect(method: HttpMethod, path: String, authorization: RequestMatcher = header(AUTHORIZATION, key)) =
        server.expect(requestTo("/api/internal$path")).andExpect(method(method)).andExpect(authorization)

    /**
     * Returns the class of the exception the call throws, or null if it returns.
     */
    private fun failure(call: () -> Any?) = runCatching(call).exceptionOrNull()?.javaClass

    /**
     * Fails the test if any queued request was never made.
     */
    @After
    fun verify() = server.verify()

    @Test
    fun `the calls send the key and read the print server's answers`() {
        expect(GET, "/users?search-term=ann&results=10")
            .andRespond(withSuccess("""{"users":[{"id":1002,"username":"ann.lee","fullName":"Ann Lee"}]}""", APPLICATION_JSON))
        // The body must equal this JSON exactly, with no extra fields.
        expect(POST, "/jarrah/print-rooms").andExpect(content().json("""{"printRooms":[{"id":1,"name":"Print room"}]}""", true))
            .andRespond(withNoContent())
        // The answer has only two flags; the middle flag of the expected response comes out false
        // because it is absent.
        expect(GET, "/users/1004/account-selection-options")
            .andRespond(withSuccess("""{"personalAccountAllowed":true,"sharedAccountPinAllowed":true}""", APPLICATION_JSON))
        // With null search term and limit, both parameters are still sent, empty.
        expect(GET, "/users/1002/shared-accounts?search-term=&limit=")
            .andRespond(withSuccess("""[{"id":2001,"name":"Physics","pin":"1234"}]""", APPLICATION_JSON))
        // The pin goes in the path; the answer has no pin, so the account is expected without one.
        expect(GET, "/users/1002/shared-accounts/1234").andRespond(withSuccess("""{"id":2001,"name":"Physics"}""", APPLICATION_JSON))

        assertEquals(listOf(UserDetailsResponse(1002, "ann.lee", "Ann Lee")), service.users(UsersRequest("ann", 10))!!.users)
        service.registerPrintRooms(RegisterPrintRoomsRequest(listOf(RegisterPrintRoomsRequest.PrintRoom(1, "Print room"))))
        assertEquals(AccountSelectionOptionsResponse(true, false, true), service.accountSelectionOptions(1004))
        assertEquals(listOf(SharedAccount(2001, "Physics", "1234")), service.sharedAccounts(1002, null, null))
        assertEquals(SharedAccount(2001, "Physics"), service.sharedAccount(1002, "1234"))
    }

    @Test
    fun `a 404 tells of an unknown user or shared account, and any other error is a failure`() {
        // Only the first three 404s map to not-found exceptions. The 404 on the user search, the
        // 400, 500 and 401 answers, and a success whose body cannot be parsed are all failures.
        expect(GET, "/users/999/account-selection-options").andRespond(withStatus(NOT_FOUND))
        expect(GET, "/users/999/shared-accounts?search-term=ph&limit=5").andRespond(withStatus(NOT_FOUND))
        expect(GET, "/users/1002/shared-accounts/0000").andRespond(withStatus(NOT_FOUND))
        expect(GET, "/users?search-term=x&results=1").andRespond(withStatus(NOT_FOUND))
        expect(POST, "/jarrah/print-rooms").andRespond(withBadRequest())
        expect(GET, "/users/1002/account-selection-options").andRespond(withServerError())
        expect(GET, "/users/1002/shared-accounts?search-term=&limit=").andRespond(withStatus(UNAUTHORIZED))
        expect(GET, "/users/1002/shared-accounts/1234").andRespond(withSuccess("not json", APPLICATION_JSON))

        assertEquals(listOf(UserNotFoundException::class.java, UserNotFoundException::class.java,
            SharedAccountNotFoundException::class.java), listOf(failure { service.accountSelectionOptions(999) },
            failure { service.sharedAccounts(999, "ph", 5) }, failure { service.sharedAccount(1002, "0000") }))
        listOf(failure { service.users(UsersRequest("x", 1)) }, failure { service.registerPrintRooms(RegisterPrintRoomsRequest(listOf())) },
            failure { service.accountSelectionOptions(1002) }, failure { service.sharedAccounts(1002, null, null) },
            failure { service.sharedAccount(1002, "1234") })
            .forEach { assertEquals(PapercutServiceFailureException::class.java, it) }
    }

    /**
     * Turns on Spring's cache abstraction with an in-memory cache manager, so any caching
     * annotations on the service apply to the bean the context hands out.
     */
    @EnableCaching
    class Caching {
        @Bean
        fun cacheManager() = ConcurrentMapCacheManager()
    }

    @Test
    fun `serverInfo goes without the key and is cached once it succeeds, and analyticsEnabled reads it`() {
        val cached = AnnotationConfigApplicationContext().run {
            register(Caching::class.java)
            // Registers the existing instance, so the caching proxy wraps the service that is
            // bound to the mock server.
            registerBean(PapercutService::class.java, Supplier { service })
            refresh()
            getBean(PapercutService::class.java)
        }
        val noKey = RequestMatcher { assertNull(it.headers[AUTHORIZATION]) }
        // Three answers are queued. The first call fails, and a failure is not cached. The second
        // call succeeds and is cached, so the third cached call makes no request; otherwise it
        // would take the next answer and return false. That answer goes to the uncached call
        // below.
        expect(GET, "/server-info", noKey).andRespond(withServerError())
        expect(GET, "/server-info", noKey).andRespond(withSuccess("""{"shareUsageData":true}""", APPLICATION_JSON))
        // The unknown "version" field is ignored when the answer is read.
        expect(GET, "/server-info", noKey).andRespond(withSuccess("""{"shareUsageData":false,"version":"x"}""", APPLICATION_JSON))

        assertEquals(PapercutServiceFailureException::class.java, failure { cached.serverInfo() })
        assertEquals(ServerInfoResponse(true), cached.serverInfo())
        assertEquals(ServerInfoResponse(true), cached.serverInfo())
        // Called on the bare service, this bypasses the cache and reads false from the last queued
        // answer.
        assertEquals(false, service.analyticsEnabled())
    }

    @Test
    fun `a charge answers the balance, a refusal its first error, and an unreadable refusal is a failure`() {
        val request = PapercutChargeRequest(1002, AccountType.SHARED, 2001, BigDecimal("7.50"), "Order 1")
        // The amount must be sent as the number 7.50, and the body must match exactly.
        expect(POST, "/account-charges")
            .andExpect(content().json("""{"userId":1002,"accountType":"SHARED","accountId":2001,"amount":7.50,"comment":"Order 1"}""", true))
            .andRespond(withSuccess("""{"success":true,"balance":492.50,"error":null}""", APPLICATION_JSON))
        // Of two errors, only the first is passed back in the response.
        expect(POST, "/account-charges").andRespond(withBadRequest().contentType(APPLICATION_JSON)
            .body("""{"errors":[{"code":"INSUFFICIENT_BALANCE","message":"Too low."},{"code":"OTHER"}]}"""))
        // A refusal that lists no error cannot be read and becomes a failure.
        expect(POST, "/account-charges").andRespond(withBadRequest().contentType(APPLICATION_JSON).body("""{"errors":[]}"""))
        expect(POST, "/account-charges").andRespond(withStatus(UNAUTHORIZED))

        assertEquals(PapercutChargeResponse(true, BigDecimal("492.50")), service.charge(request))
        // A refusal is an answer, not an exception: no success, no balance and the first error.
        assertEquals(PapercutChargeResponse(false, null, PapercutError("INSUFFICIENT_BALANCE", "Too low.")), service.charge(request))
        assertEquals(PapercutServiceFailureException::class.java, failure { service.charge(request) })
        assertEquals(PapercutServiceFailureException::class.java, failure { service.charge(request) })
    }
}
