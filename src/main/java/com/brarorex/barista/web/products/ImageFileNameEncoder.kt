/*
 * Turns an image file name into a single URL path segment for the links to ProductsImagesController,
 * so that spaces and characters such as '#', '?', ';' or '/' in a name cannot split the link into a
 * query, a fragment or further segments. ProductsImagesController reverses it with decode.
 */
package com.brarorex.barista.web.products

import org.springframework.web.util.UriUtils
import java.nio.charset.StandardCharsets

object ImageFileNameEncoder {

    /**
     * Percent-encodes every character that is not allowed as such in a path segment, as UTF-8;
     * "my poster.png" becomes "my%20poster.png".
     */
    @JvmStatic
    fun encode(fileName: String): String = UriUtils.encodePathSegment(fileName, StandardCharsets.UTF_8)

    /**
     * The reverse of encode. A value that is not a valid percent-encoded string, such as a plain
     * name holding "100%", gives null.
     */
    @JvmStatic
    fun decode(value: String): String? =
            runCatching { UriUtils.decode(value, StandardCharsets.UTF_8) }.getOrNull()
}
