// Stand-in for CWAC AndDown: markdown to HTML, handed to commonmark
package com.commonsware.cwac.anddown

import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class AndDown {
    fun markdownToHtml(raw: String): String = HtmlRenderer.builder().build().render(Parser.builder().build().parse(raw))
}
