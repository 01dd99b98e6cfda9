/*
 * Converts Markdown text to HTML with CommonMark, with the table and autolink extensions enabled.
 */
package com.brarorex.barista.domain.product.parser

import org.commonmark.ext.autolink.AutolinkExtension
import org.commonmark.ext.gfm.tables.TablesExtension
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/**
 * Shared by the parser and the renderer, so table nodes the parser builds are also rendered.
 */
private val commonmarkExtensions = listOf(
    TablesExtension.create(),
    AutolinkExtension.create()
)

internal class MarkdownConverter {

    private val markdownParser = Parser.builder().extensions(commonmarkExtensions).build()
    private val htmlRenderer = HtmlRenderer.builder().extensions(commonmarkExtensions).build()

    fun toHtml(markdown: String): String = htmlRenderer.render(markdownParser.parse(markdown))
}
