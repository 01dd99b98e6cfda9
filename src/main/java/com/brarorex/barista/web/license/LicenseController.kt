/*
 * Serves GET /api/license as JSON, returning whatever license PapercutService reports with no
 * change.
 */
package com.brarorex.barista.web.license

import com.brarorex.barista.integration.PapercutService
import com.brarorex.barista.integration.domain.License
import org.springframework.http.MediaType.APPLICATION_JSON_VALUE
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(
    path = ["/api/license"],
    produces = [APPLICATION_JSON_VALUE]
)
class LicenseController(
    private val papercutService: PapercutService
) {
    /**
     * Spring routes by the annotation, so the invoke operator needs no handler name.
     */
    @GetMapping
    operator fun invoke(): License =
        papercutService.license()
}
