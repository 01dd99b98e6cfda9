/*
 * The print server's outgoing mail settings: the SMTP server to send through, its credentials,
 * how the connection is secured and the sender address. Read from the print server's JSON on every
 * send; toString hides the password because the settings are logged.
 */
package com.brarorex.barista.integration.domain

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class EmailSettings(
    val host: String? = null,
    val port: Int? = null,
    /**
     * Blank means the server takes mail without authentication.
     */
    val username: String? = null,
    val password: String? = null,
    /**
     * SMTP over SSL from the first byte (smtps, usually port 465).
     */
    val ssl: Boolean = false,
    /**
     * Plain SMTP upgraded with STARTTLS (usually port 587).
     */
    val startTls: Boolean = false,
    val fromAddress: String? = null
) {
    /**
     * Settings can send mail when they name a host and a port from 1 to 65535.
     */
    @get:JsonIgnore
    val isValid: Boolean
        get() = !host.isNullOrBlank() && port != null && port in 1..65535

    @get:JsonIgnore
    val authenticated: Boolean
        get() = !username.isNullOrBlank()

    @get:JsonIgnore
    val protocol: String
        get() = if (ssl) "smtps" else "smtp"

    override fun toString(): String =
        "EmailSettings(host=$host, port=$port, username=$username, password=${if (password == null) null else "****"}, " +
            "ssl=$ssl, startTls=$startTls, fromAddress=$fromAddress)"
}
