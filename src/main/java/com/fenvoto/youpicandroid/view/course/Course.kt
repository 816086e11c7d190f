/*
 * Parses an XML chapter string into a tree of Element nodes and returns the top-level nodes. A
 * stack mirrors the currently open tags: each start tag pushes either a new Element or null if its
 * local name has no entry in components, and each end tag pops one entry. Text goes to whichever
 * element is on top of the stack. An element's childIndex is its position among its parent's
 * children.
 */
package com.fenvoto.youpicandroid.view.course

import android.util.Xml
import java.util.ArrayList
import java.util.Stack
import org.xml.sax.Attributes
import org.xml.sax.ContentHandler
import org.xml.sax.Locator

fun parseChapter(doc: String): List<Element> {
    val stack = Stack<Element?>()
    val roots = ArrayList<Element>()
    Xml.parse(doc, object : ContentHandler {
        override fun startElement(uri: String?, localName: String?, _qName: String?, atts: Attributes?) {
            val attributes = ArrayList<Pair<String, String>>()
            atts!!
            for (i in 0 until atts.length) {
                attributes.add(atts.getLocalName(i) to atts.getValue(i))
            }
            // A null component means this tag, and every element nested inside it, ends up in no
            // tree.
            val component = components[localName]
            // Unknown tags push null so that every endElement still has something to pop
            val el = (component != null).let { maybePeek(stack)?.let {
                    // The index is the parent's current child count, so a first child gets 0. With
                    // no parent, or a null parent, the index is 0.
                    it.children.size
                } ?: 0
            }.let { index ->
                component?.let { component ->
                    val el = Element(component, localName!!, index, attributes)
                    maybePeek(stack)?.let { it.children.add(el) }
                    // An empty stack means no enclosing tag, so this element is top-level.
                    if (stack.isEmpty()) roots.add(el)
                    el
                }
            }
            stack.push(el)
        }

        override fun endElement(uri: String?, localName: String?, qName: String?) {
            stack.pop()
        }

        override fun characters(ch: CharArray?, start: Int, length: Int) {
            val s = String(ch!!, start, length)
            maybePeek(stack)?.let {
                // Whitespace-only chunks are skipped, and other chunks are appended to the content
                // in order.
                if (s.isNotBlank()) {
                    if (it.content.isBlank()) {
                        it.content = s
                    } else {
                        it.content += s
                    }
                }
            }
        }

        override fun endDocument() {}

        override fun endPrefixMapping(prefix: String?) {}

        override fun ignorableWhitespace(ch: CharArray?, start: Int, length: Int) {}

        override fun processingInstruction(target: String?, data: String?) {}

        override fun setDocumentLocator(locator: Locator?) {}

        override fun skippedEntity(name: String?) {}

        override fun startDocument() {}

        override fun startPrefixMapping(prefix: String?, uri: String?) {}
    })
    return roots
}

/**
 * Returns null instead of throwing when the stack is empty.
 */
inline fun <T> maybePeek(s: Stack<T>): T? {
    return if (s.empty()) null else s.peek()
}
