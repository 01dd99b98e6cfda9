/*
 * Machine-readable reasons sent in a grumpy response body, so clients can tell refusals that share
 * an HTTP status apart. Sent by name.
 */
package com.brarorex.barista.web

enum class GrumpyReason {
    ROOM_ALREADY_PUBLISHED,
    PUBLISHED_ROOMS_LIMIT_REACHED,
    MINI_ROOM_PRODUCTS_LIMIT_EXCEEDED,
    MINI_ROOM_WORKFLOW_LIMIT_EXCEEDED,
    FILE_UPLOAD_EMPTY,
    FILE_UPLOAD_NAME_TOO_LONG,
    FILE_UPLOAD_TYPE_BLACKLISTED,
    PRODUCT_PARSING_ERROR
}
