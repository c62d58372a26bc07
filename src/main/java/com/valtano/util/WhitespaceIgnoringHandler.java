/*
 * Holds character data back in a buffer until the next start-element, end-element or
 * processing-instruction event. flushText then decides in one step whether the whole run goes on
 * to XmlSerializer. SAX may split one run of text over several characters calls, so judging the
 * joined run drops pure indentation while text with any visible character is kept whole, blanks
 * included.
 */
package com.valtano.util;

import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An XmlSerializer that can leave out the text between markup that is only
 * whitespace, such as the indentation of a document.
 */
public class WhitespaceIgnoringHandler
    extends XmlSerializer
{
    protected boolean ignoreWhitespace;

    // Text received since the last markup, written when the next markup comes
    protected StringBuffer text = new StringBuffer();

    public WhitespaceIgnoringHandler(Writer out)
    {
        super(out);
    }

    public void setIgnoreWhitespace(boolean ignoreWhitespace)
    {
        this.ignoreWhitespace = ignoreWhitespace;
    }

    /**
     * Writes the pending text unless it is only whitespace and whitespace is
     * ignored.
     */
    protected void flushText() throws SAXException
    {
        String s = text.toString();
        text.setLength(0);
        // trim treats every char up to U+0020 as blank, so newlines plus indentation count as
        // whitespace. ignoreWhitespace starts false, so nothing is dropped until the setter is
        // called.
        if (s.length() > 0 && !(ignoreWhitespace && s.trim().length() == 0))
        {
            super.characters(s.toCharArray(), 0, s.length());
        }
    }

    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        text.append(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException
    {
        // Pending text is written first so the output keeps the input order; when ignoring, the
        // whitespace is dropped outright.
        if (!ignoreWhitespace)
        {
            flushText();
            super.ignorableWhitespace(ch, start, length);
        }
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts)
        throws SAXException
    {
        flushText();
        super.startElement(namespaceURI, localName, qName, atts);
    }

    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException
    {
        flushText();
        super.endElement(namespaceURI, localName, qName);
    }

    public void processingInstruction(String target, String data)
        throws SAXException
    {
        flushText();
        super.processingInstruction(target, data);
    }
}
