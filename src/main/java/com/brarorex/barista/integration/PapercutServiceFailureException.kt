/*
 * Thrown when a call to the print server fails: no reply, an unreadable reply, an unexpected HTTP
 * status or a key that cannot be read. The original failure is kept as the cause.
 */
package com.brarorex.barista.integration

class PapercutServiceFailureException(cause: Throwable) :
    RuntimeException("Print server request failed: ${cause.message}", cause)
