/*
 * Builds the body of an error response: a GrumpyReason, a message, or both. Callers choose the
 * HTTP status themselves and pass the result to ResponseEntity's body. Null fields are left out of
 * the JSON. Java callers reach the builders through GrumpyResponseKt.
 */
@file:JvmName("GrumpyResponseKt")

package com.brarorex.barista.web

import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
data class GrumpyResponse(
    val reason: GrumpyReason? = null,
    val message: String? = null
)

/**
 * The message is the exception's own; an exception without one is named by its class, as in
 * "RoomNotFound".
 */
fun grumpyResponse(exception: Throwable): GrumpyResponse =
    GrumpyResponse(message = exception.message ?: exception.javaClass.simpleName)

fun grumpyResponse(reason: GrumpyReason): GrumpyResponse =
    GrumpyResponse(reason = reason)

fun grumpyResponse(reason: GrumpyReason, message: String?): GrumpyResponse =
    GrumpyResponse(reason = reason, message = message)

fun grumpyResponse(message: String): GrumpyResponse =
    GrumpyResponse(message = message)
