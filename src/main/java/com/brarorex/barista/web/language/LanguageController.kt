/*
 * Reports the client's language as a BCP 47 tag in JSON, picking the source locale by whether the
 * dev profile is active.
 */
package com.brarorex.barista.web.language

import mu.KotlinLogging
import org.springframework.core.env.Environment
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import java.util.Locale
import javax.servlet.http.HttpServletRequest

private const val PAPERCUT_LANGUAGE_HEADER = "Locale"

@RestController
@RequestMapping(path = ["/api/language"], produces = ["application/json"])
class LanguageController(private val environment: Environment) {

    val log = KotlinLogging.logger { }

    @GetMapping
    fun language(request: HttpServletRequest): LanguageResponse {
        // Under dev, any Locale header is ignored and only the servlet locale counts, which comes
        // from Accept-Language or the server default.
        if (environment.acceptsProfiles("dev")) {
            val response = LanguageResponse(request.locale)
            log.debug { "Preferred locale: ${request.locale}, resolved language: $response" }
            return response
        } else {
            // The Locale header, when present, overrides the request's locale
            val preferredLanguage = request.getHeader(PAPERCUT_LANGUAGE_HEADER)
            // forLanguageTag does not reject input; for example, an empty header value yields the
            // root locale, whose tag is und.
            val requestedLocale = if (preferredLanguage == null) request.locale else Locale.forLanguageTag(preferredLanguage)
            val response = LanguageResponse(requestedLocale)
            log.debug { "Preferred locale: ${request.locale}, Accept-Language: ${request.getHeader("Accept-Language")}, Locale: ${request.getHeader(PAPERCUT_LANGUAGE_HEADER)}, resolved language: $response" }
            return response
        }
    }

}
