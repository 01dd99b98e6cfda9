/*
 * Spring Data repository for job files; the lowest-id lookup serves the store id migration.
 */
package com.brarorex.barista.domain.jobfile

import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.stereotype.Repository

@Repository
interface JobFileRepository : JpaRepository<JobFile, Long> {

    /**
     * The job file with the lowest id, or null when there is none.
     */
    fun findFirstByOrderByIdAsc(): JobFile?
}
