package com.brarorex.barista.migration

import com.brarorex.barista.domain.jobfile.JobFileRepository
import javax.annotation.PostConstruct
import mu.KotlinLogging
import org.springframework.stereotype.Component

private val log = KotlinLogging.logger {}

/**
 * Migrates the Job File's `storeId` to the path relative to the `data\files\` folder,
 * using the opening part of the `data\files\` route as the splitter for the `storeId`
 * and turning backslashes into forward slashes.
 */
@Component
class JobFileStoreIdMigration(private val jobFileRepository: JobFileRepository) {

    @PostConstruct
    fun fixStoreIds(): Boolean {
        val jobFile = jobFileRepository.findFirstByOrderByIdAsc()
        if (jobFile != null) {
            // The marker is the Windows path segment, with escaped backslashes.
            val searchText = "data\\files\\"
            // The marker's position is measured on each file, and a file without it is left as it
            // is. For example, "C:\app\data\files\a\b.pdf" gives index 7, so its storeId keeps
            // everything from character 18 on, here "a/b.pdf".
            val index = jobFile.storeId.indexOf(searchText)
            // The migration runs only while the first file still contains the marker; once
            // converted, later startups return false without touching anything.
            if (index > -1) {
                log.info("Migrating Job File Store IDs...")
                val files = jobFileRepository.findAll();
                files.forEach{
                    val storeId = it.storeId;
                    val index = storeId.indexOf(searchText)
                    if (index > -1) it.storeId = storeId.substring(index+searchText.length).replace("\\","/");
                }
                // All changed files are saved together after every storeId has been rewritten.
                jobFileRepository.saveAll(files);
                log.info("Migrating Job File Store IDs Complete")
                return true
            }
        }
        return false
    }
    
    
}
