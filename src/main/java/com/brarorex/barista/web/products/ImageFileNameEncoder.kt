/*
 * Turns an image file name into a single URL path segment for the links to ProductsImagesController,
 * so that spaces and characters such as '#', '?', ';', '%' or '/' in a name cannot split the link
 * into a query, a fragment or further segments. The encoded name holds only characters that the
 * link builder leaves as they are and that the request firewall lets through. ProductsImagesController
 * reverses it with decode.
 */
package com.brarorex.barista.web.products

import java.net.URLDecoder
import java.net.URLEncoder

object ImageFileNameEncoder {

    /**
     * Form-encodes the name as UTF-8, with '~' in place of '%' (URLEncoder itself encodes '~', so
     * the form stays reversible); "my poster.png" becomes "my+poster.png", "a#1.png" "a~231.png".
     */
    @JvmStatic
    fun encode(fileName: String): String = URLEncoder.encode(fileName, "UTF-8").replace('%', '~')

    /**
     * The reverse of encode. A value that is not a valid encoded string, such as a name holding
     * "~x", gives null.
     */
    @JvmStatic
    fun decode(value: String): String? =
            runCatching { URLDecoder.decode(value.replace('~', '%'), "UTF-8") }.getOrNull()
}
