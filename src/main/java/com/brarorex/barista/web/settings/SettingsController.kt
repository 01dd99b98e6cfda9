/*
 * Serves GET /api/settings with a snapshot of the configuration the client needs. It gathers the
 * application settings, Spring's active profiles, the feature toggles and the upload size limit
 * from the multipart resolver, and wraps them in a SettingsResource. Nothing is cached, so every
 * request rebuilds the response from the current beans.
 */
package com.brarorex.barista.web.settings

import com.brarorex.barista.configuration.FeatureToggles
import com.brarorex.barista.configuration.settings.ApplicationSettings
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.core.env.Environment
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.multipart.MultipartResolver
import org.springframework.web.multipart.commons.CommonsMultipartResolver

@RestController
@RequestMapping(path = ["/api/settings"], produces = ["application/json"])
class SettingsController(
        private val environment: Environment,
        private val applicationSettings: ApplicationSettings,
        private val featureToggles: FeatureToggles,
        @Qualifier("resolver") private val fileUploadMultipartResolver: MultipartResolver) {

    /**
     * The mapping has no path of its own, so this handles the class-level path directly.
     */
    @GetMapping
    operator fun invoke(): ResponseEntity<Any> {
        // The bean qualified "resolver" must be a CommonsMultipartResolver; any other
        // MultipartResolver fails this cast and the request errors.
        val commonsMultipartResolver: CommonsMultipartResolver = fileUploadMultipartResolver as CommonsMultipartResolver
        // The roomsConfigPath replace turns "C:\rooms\config" into "C:/rooms/config".
        // fileUploadMaxSize is Commons FileUpload's per-file limit, which is -1 when unlimited.
        val settings = SettingsResource(

                // Backslashes are turned into forward slashes for Windows paths.
                roomsConfigPath = applicationSettings.roomsConfigLocation.file.absolutePath.replace("\\", "/"),

                currency = applicationSettings.currency,
                fileUploadMaxSize = commonsMultipartResolver.fileUpload.fileSizeMax,
                activeProfiles = environment.activeProfiles.asList(),
                fileTypeBlacklist = applicationSettings.fileTypeBlacklist,
                featureToggles = featureToggles.copy(),
                decimalPlaces = applicationSettings.decimalPlaces,
                disableGravatar = applicationSettings.disableGravatar)
        // Responds 200 with the settings as the body.
        return ResponseEntity.ok<Any>(settings)
    }

}
