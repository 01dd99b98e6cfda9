/*
 * Holds the HTTPS port and keystore location, password, type and key alias, defaulting to a PKCS12
 * file under config.
 */
package com.brarorex.barista.configuration.settings

import com.google.common.base.MoreObjects
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource

/** Configuration for HTTPS server. */
data class HttpsSettings(
    var port: Int = 9112,
    var keystore: Resource = FileSystemResource("config/https.p12"),
    var keystorePassword: String = "",
    var keystoreType: String = "PKCS12",
    var keyAlias: String = "https",
) {
    /**
     * Replaces the password with a fixed marker, so printing or logging these settings never shows
     * it, while every other field appears as is.
     */
    override fun toString(): String =
        MoreObjects.toStringHelper(this)
            .add("port", port)
            .add("keystore", keystore)
            .add("keystorePassword", "*PROTECTED*")
            .add("keystoreType", keystoreType)
            .add("keyAlias", keyAlias)
            .toString()
}
