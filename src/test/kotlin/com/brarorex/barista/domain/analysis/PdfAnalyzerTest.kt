/*
 * Checks how PdfAnalyzer turns its page counter's output into a PageAnalysis. Each case writes a
 * small shell script, has a mocked locator return that script's path, and runs the analyzer on an
 * empty job.pdf. The scripts print their JSON only if their first argument is the PDF's path, or
 * -c in quick mode, so a wrong argument order ends in ERROR.
 */
package com.brarorex.barista.domain.analysis

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.jobfile.PageAnalysis
import com.brarorex.barista.domain.jobfile.PageAnalysis.Status.ERROR
import com.brarorex.barista.domain.jobfile.PageAnalysis.Status.SUCCESS
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`

/**
 * PdfAnalyzer runs the executable its locator names; here a shell script the test writes.
 */
class PdfAnalyzerTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val pdf by lazy { folder.newFile("job.pdf") }

    private fun analyze(script: String, quick: Boolean = false): PageAnalysis {
        // A new executable is written on each call, and the shebang line makes the system run it
        // with sh.
        val exec = folder.newFile().apply { writeText("#!/bin/sh\n$script\n"); setExecutable(true) }
        val locator = mock(PdfAnalyzerLocator::class.java)
        `when`(locator()).thenReturn(exec.absolutePath)
        return PdfAnalyzer(locator, ApplicationSettings(pdfQuickPageAnalysis = quick))(pdf)
    }

    @Test
    fun `the counter's pages become colour and grayscale counts`() {
        val output = """echo '{"totalPages":10,"colorPages":3,"duration":0.1}'"""
        // Ten pages in total with three in colour give 3 colour and 10 - 3 = 7 grayscale pages;
        // the duration does not appear in the result.
        assertEquals(PageAnalysis(SUCCESS, 3, 7), analyze("""[ "${'$'}1" = "${pdf.absolutePath}" ] && $output"""))
        assertEquals(PageAnalysis(SUCCESS, 3, 7), analyze("""[ "${'$'}1" = "-c" ] && $output""", quick = true))
    }

    @Test
    fun `a failing counter or output that is not its JSON is an error`() {
        // A non-zero exit, and output that is not the counter's JSON even with exit 0, both give
        // the one-argument ERROR value.
        assertEquals(PageAnalysis(ERROR), analyze("echo 'not a PDF' >&2; exit 1"))
        assertEquals(PageAnalysis(ERROR), analyze("echo 'Pages: 10'"))
    }
}
