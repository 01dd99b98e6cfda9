/*
 * Holds a plain-text body and an HTML body rendered together.
 */
package com.brarorex.barista.domain.emailnotification.template

data class EmailTemplate(val text: String, val html: String)
