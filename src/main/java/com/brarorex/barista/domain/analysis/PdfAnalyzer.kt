/*
 * Runs an external page-counting executable on a PDF and turns the JSON it prints into a
 * PageAnalysis of color and non-color page counts. The locator supplies the executable path, and a
 * setting decides whether the "-c" flag is passed. A timeout, a nonzero exit code or any exception
 * inside the try block yields an ERROR status instead of propagating.
 */
package com.brarorex.barista.domain.analysis

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.jobfile.PageAnalysis
import mu.KotlinLogging
import org.springframework.stereotype.Component
import java.io.File
import java.util.concurrent.TimeUnit

@Component
class PdfAnalyzer(
  locator: PdfAnalyzerLocator,
  settings: ApplicationSettings
) {

  private val log = KotlinLogging.logger { }

  /**
   * Built once and reused for every call; the Kotlin module lets Jackson build the Result data
   * class through its constructor.
   */
  private val resultReader = ObjectMapper().registerKotlinModule().readerFor(Result::class.java)

  private val pdfQuickPageAnalysis: Boolean = settings.pdfQuickPageAnalysis

  private val locator: PdfAnalyzerLocator = locator

  /**
   * Shape of the JSON the executable writes to stdout; duration is only logged.
   */
  data class Result(val totalPages: Int, val colorPages: Int, val duration: Double)

  operator fun invoke(file: File): PageAnalysis {

    val processBuilder = when (pdfQuickPageAnalysis) {
      true -> ProcessBuilder(locator(), "-c", file.absolutePath)
      false -> ProcessBuilder(locator(), file.absolutePath)
    }

    log.debug { "`${file.name}`: running PDF analysis." }
    val process = processBuilder.start()
    log.debug { "`${file.name}`: PDF analysis step 2." }

    try {
      // Both streams are read to the end before waiting, so each read returns only when the
      // process closes that stream.
      val stderr = process.errorStream.reader(Charsets.UTF_8).readText()
      log.debug { "`${file.name}`: PDF analysis step 3." }
      val stdout = process.inputStream.reader(Charsets.UTF_8).readText()
      log.debug { "`${file.name}`: PDF analysis step 4." }

      // waitFor returns false if the process is still running after 60 minutes.
      if (!process.waitFor(60, TimeUnit.MINUTES)) {
        log.warn { "`${file.name}`: PDF analysis timeout exceeded." }
        return PageAnalysis(PageAnalysis.Status.ERROR)
      }

      val exitCode = process.exitValue()
      return when (exitCode) {

        0 -> {
          log.debug { "`${file.name}`: PDF analysis inside loop 1." }
          val result = resultReader.readValue<Result>(stdout)
          log.debug { "`${file.name}`: PDF analysis complete. Result: $result" }
          // Non-color pages are derived by subtraction, e.g. totalPages 10 and colorPages 3 give 3
          // color and 7 other pages.
          PageAnalysis(
            PageAnalysis.Status.SUCCESS,
            result.colorPages,
            result.totalPages - result.colorPages
          )
        }

        else -> {
          log.debug { "`${file.name}`: PDF analysis failed. Code: $exitCode, error message: $stderr" }
          PageAnalysis(PageAnalysis.Status.ERROR)
        }
      }
    } catch (fileProcessException: Throwable) {
      // Covers stream read errors and JSON parse errors; a failure of processBuilder.start()
      // happens before the try and still propagates.
      log.error(fileProcessException) { "Error analyzing PDF. Details: ${fileProcessException.message ?: "n/a"}" }
      return PageAnalysis(PageAnalysis.Status.ERROR)
    } finally {
      // Closes the process's streams, and ends it if the wait timed out.
      process.destroy()
    }
  }
}
