/*
 * The page counts of a job file that cost estimation uses: colour pages and grayscale pages,
 * zero until the analysis or the customer supplies them.
 */
package com.brarorex.barista.domain.jobfile

import javax.persistence.Embeddable

@Embeddable
data class PageMetadata(
        val colorPages: Int = 0,
        val grayscalePages: Int = 0
)
