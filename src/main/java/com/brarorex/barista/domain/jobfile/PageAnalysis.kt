/*
 * Outcome of analysing a job file's pages: whether the analysis succeeded, failed or does not
 * apply to the file's type, and on success how many pages print in colour and how many in
 * grayscale.
 */
package com.brarorex.barista.domain.jobfile

import javax.persistence.Embeddable
import javax.persistence.EnumType
import javax.persistence.Enumerated

/**
 * The counts are null unless the status is SUCCESS.
 */
@Embeddable
data class PageAnalysis(
        @Enumerated(EnumType.STRING)
        val status: Status,
        val colorPages: Int? = null,
        val grayscalePages: Int? = null
) {
    enum class Status {
        SUCCESS,
        ERROR,
        NOT_SUPPORTED
    }
}
