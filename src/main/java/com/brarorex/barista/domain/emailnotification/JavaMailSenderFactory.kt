/*
 * Builds a JavaMailSenderImpl from the mail server settings the print server hands out, so every
 * email goes through the server, port, credentials and security those settings name at the time.
 */
package com.brarorex.barista.domain.emailnotification

import com.brarorex.barista.integration.domain.EmailSettings
import org.springframework.mail.javamail.JavaMailSenderImpl
import org.springframework.stereotype.Component
import java.nio.charset.StandardCharsets

@Component
class JavaMailSenderFactory {

    /**
     * A new sender per call, since the settings can change between emails. Credentials are used
     * only when the settings name a user; SSL settings use the smtps protocol, whose properties
     * are keyed mail.smtps.*.
     */
    fun create(emailSettings: EmailSettings): JavaMailSenderImpl =
        JavaMailSenderImpl().apply {
            val prefix = "mail.${emailSettings.protocol}"
            protocol = emailSettings.protocol
            host = emailSettings.host
            port = emailSettings.port ?: JavaMailSenderImpl.DEFAULT_PORT
            defaultEncoding = StandardCharsets.UTF_8.name()
            if (emailSettings.authenticated) {
                username = emailSettings.username
                password = emailSettings.password
                javaMailProperties["$prefix.auth"] = "true"
            }
            javaMailProperties["$prefix.ssl.enable"] = emailSettings.ssl.toString()
            javaMailProperties["$prefix.starttls.enable"] = emailSettings.startTls.toString()
            javaMailProperties["$prefix.starttls.required"] = emailSettings.startTls.toString()
            javaMailProperties["$prefix.connectiontimeout"] = TIMEOUT_MILLIS.toString()
            javaMailProperties["$prefix.timeout"] = TIMEOUT_MILLIS.toString()
            javaMailProperties["$prefix.writetimeout"] = TIMEOUT_MILLIS.toString()
        }

    private companion object {
        const val TIMEOUT_MILLIS = 30_000
    }
}
