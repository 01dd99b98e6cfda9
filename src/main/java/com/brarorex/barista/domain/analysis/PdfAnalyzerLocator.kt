/*
 * Builds the relative path of the page-counter executable for the operating system found at
 * construction. The directory depends on whether the production profile is active.
 */
package com.brarorex.barista.domain.analysis

import mu.KotlinLogging
import org.apache.commons.lang3.SystemUtils
import org.springframework.core.env.Environment
import org.springframework.stereotype.Component
import java.io.File

@Component
class PdfAnalyzerLocator(
  private val environment: Environment
) {

  private val log = KotlinLogging.logger { }

  enum class DetectedOS {
    WINDOWS,
    MAC,
    LINUX,
    OTHER
  }

  class UnsupportedOS : RuntimeException()

  /**
   * Evaluated once, when the component is constructed.
   */
  private val detectedOS: DetectedOS =
    when {
      SystemUtils.IS_OS_WINDOWS -> DetectedOS.WINDOWS
      SystemUtils.IS_OS_MAC -> DetectedOS.MAC
      SystemUtils.IS_OS_LINUX -> DetectedOS.LINUX
      else -> {
        log.warn { "OS not detected or not supported. Assuming Docker." }
        DetectedOS.OTHER
      }
    }

  private val nonProductionExecLocation = "bin/pdfanalyzer"

  /**
   * OTHER has no entry, so invoke throws UnsupportedOS on such systems even though detection only
   * logs a warning.
   */
  private val execs = mapOf(
    DetectedOS.WINDOWS to "pagecounter.exe",
    DetectedOS.MAC to "pagecounter-mac",
    DetectedOS.LINUX to "pagecounter-linux"
  )

  operator fun invoke(): String {
    val exec = execs[detectedOS] ?: throw UnsupportedOS()
    // In production the executable lives under a directory named after the version in `.version`.
    val execLocation = when (environment.acceptsProfiles("production")) {
      // The first line of .version is trimmed, so "1.2.3\n" gives "app/v1.2.3"; an empty file
      // makes the [0] lookup throw.
      true -> "app/v${File(".version").readLines()[0].trim()}"
      false -> nonProductionExecLocation
    }
    // For example, outside production on Linux this returns "bin/pdfanalyzer/pagecounter-linux",
    // resolved against the working directory.
    return "$execLocation/$exec"
  }
}
