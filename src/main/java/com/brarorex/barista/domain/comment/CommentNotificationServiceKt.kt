/*
 * Formatting and hashing helpers used when building comment notification emails.
 */
@file:JvmName("CommentNotificationServiceKt")

package com.brarorex.barista.domain.comment

import org.apache.commons.codec.digest.DigestUtils
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

val COMMENT_TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")

/**
 * Uses the JVM's default time zone, so the same instant can render differently on servers in other
 * zones.
 */
fun localDateTime(dateTime: Instant): String =
    LocalDateTime.ofInstant(dateTime, ZoneId.systemDefault()).format(COMMENT_TIME_FORMAT)

fun gravatarHash(email: String) = try {
    // Hex MD5 of the trimmed, lower-case address, encoded as CP1252 bytes.
    DigestUtils.md5Hex(email.trim().toLowerCase().toByteArray(charset("CP1252")))
} catch (e: UnsupportedEncodingException) {
    null
}
