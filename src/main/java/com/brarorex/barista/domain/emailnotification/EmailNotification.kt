/*
 * Holds a rendered email's subject and its plain-text and HTML bodies.
 */
package com.brarorex.barista.domain.emailnotification

data class EmailNotification(val subject: String, val text: String, val html: String)
