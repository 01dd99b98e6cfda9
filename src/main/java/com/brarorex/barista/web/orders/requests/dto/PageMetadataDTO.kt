/*
 * Page counts of a job file, or of all of an order's job files together: colour and grayscale
 * pages.
 */
package com.brarorex.barista.web.orders.requests.dto

data class PageMetadataDTO(
        val colorPages: Int,
        val grayscalePages: Int
)
