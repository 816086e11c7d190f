// Robolectric stand-in for android.util.Xml.parse: the host lacks its native Expat parser, so the JDK's SAX parser reads the document
package com.fenvoto.youpicandroid

import android.util.Xml
import java.io.StringReader
import javax.xml.parsers.SAXParserFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.xml.sax.ContentHandler
import org.xml.sax.InputSource

@Implements(Xml::class)
class ShadowXml {
    companion object {
        @JvmStatic
        @Implementation
        fun parse(xml: String, handler: ContentHandler) = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
            .newSAXParser().xmlReader.run { contentHandler = handler; parse(InputSource(StringReader(xml))) }
    }
}
