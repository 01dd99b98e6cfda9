/*
 * Supplies the key that authorizes calls to the print server's internal API. The key is the text
 * of the file named by the papercut.secret setting, read on every access so a key the print
 * server rewrites is picked up without a restart; surrounding whitespace is dropped.
 */
package com.brarorex.barista.integration

import com.brarorex.barista.configuration.settings.ApplicationSettings
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Paths
import mu.KotlinLogging
import org.springframework.stereotype.Component

@Component
class PapercutSecretProvider(private val applicationSettings: ApplicationSettings) {

    private val log = KotlinLogging.logger {}

    /**
     * A relative file name resolves against the working directory. A missing, unreadable or
     * blank file fails as PapercutServiceFailureException, since no call can be authorized.
     */
    val secret: String
        @Throws(PapercutServiceFailureException::class)
        get() {
            val file = Paths.get(applicationSettings.papercut.secret)
            val key = try {
                String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim()
            } catch (e: IOException) {
                log.warn { "Cannot read the print server API key from '${file.toAbsolutePath()}': $e" }
                throw PapercutServiceFailureException(e)
            }
            if (key.isEmpty()) {
                log.warn { "The print server API key file '${file.toAbsolutePath()}' is empty." }
                throw PapercutServiceFailureException(IOException("API key file '$file' is empty."))
            }
            return key
        }
}
