/*
 * Runs a daily license check only under the production profile. It fetches the current license and
 * hands it to sandboxUnlicensedRoomsService. The cron can be overridden through
 * periodicalLicenseCheckTask.cron.
 */
package com.brarorex.barista.integration

import com.brarorex.barista.domain.room.SandboxUnlicensedRoomsService
import mu.KotlinLogging
import org.springframework.context.annotation.Profile
import org.springframework.scheduling.annotation.Scheduled
import org.springframework.stereotype.Service

@Service
@Profile("production")
class PeriodicalLicenseCheckTask(
    private val papercutService: PapercutService,
    private val sandboxUnlicensedRoomsService: SandboxUnlicensedRoomsService
) {
    private val log = KotlinLogging.logger {}

    // every day at 1:00 am
    @Scheduled(cron = "\${periodicalLicenseCheckTask.cron:0 0 1 * * *}")
    private fun run() {
        log.info { "Running periodical license check." }

        // If license() throws, the exception leaves run before the rooms service is called.
        val license = papercutService.license()
        sandboxUnlicensedRoomsService(license)
    }
}
