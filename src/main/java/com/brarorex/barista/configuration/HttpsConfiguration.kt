/*
 * Adds a second Tomcat connector serving TLS on https.port when the keystore named by
 * https.keystore exists; without it the program serves plain HTTP on server.port only.
 */
package com.brarorex.barista.configuration

import com.brarorex.barista.configuration.settings.ApplicationSettings
import mu.KotlinLogging
import org.apache.catalina.connector.Connector
import org.apache.coyote.http11.AbstractHttp11Protocol
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory
import org.springframework.boot.web.server.WebServerFactoryCustomizer
import org.springframework.stereotype.Component

/**
 * Spring Boot calls customize on the Tomcat factory before the server starts; the default
 * connector on server.port stays, and this adds a second one beside it.
 */
@Component
class HttpsConfiguration(
    private val applicationSettings: ApplicationSettings
) : WebServerFactoryCustomizer<TomcatServletWebServerFactory> {

    private val log = KotlinLogging.logger {}

    override fun customize(factory: TomcatServletWebServerFactory) {
        val https = applicationSettings.https
        // A missing keystore file skips HTTPS with only an info line, so startup still succeeds
        // with plain HTTP.
        if (!https.keystore.exists()) {
            log.info { "No HTTPS keystore at '${https.keystore}'. HTTPS is not enabled." }
            return
        }
        log.info { "Enabling HTTPS with $https" }
        // The factory's default protocol extends AbstractHttp11Protocol, which is what lets the
        // cast of protocolHandler below succeed.
        factory.addAdditionalTomcatConnectors(Connector(TomcatServletWebServerFactory.DEFAULT_PROTOCOL).apply {
            scheme = "https"
            secure = true
            // Must differ from server.port, or the two connectors cannot both bind.
            port = https.port
            (protocolHandler as AbstractHttp11Protocol<*>).apply {
                isSSLEnabled = true
                // An absolute path, so Tomcat does not resolve the file against its own base
                // directory.
                keystoreFile = https.keystore.file.absolutePath
                keystorePass = https.keystorePassword
                keystoreType = https.keystoreType
                keyAlias = https.keyAlias
            }
        })
    }
}
