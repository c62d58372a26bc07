/*
 * Turns SAX events into markup written to a Writer, taking all literal markup from
 * AttributeFormatter constants. Each start tag is left open after its attributes, with
 * startTagOpen recording this, and write closes it only when content follows. If endElement
 * arrives first, the element is finished as an empty-element tag. Mappings from startPrefixMapping
 * are queued and written as xmlns attributes on the next start tag. write wraps every IOException
 * in a SAXException to fit the ContentHandler signatures.
 */
package com.valtano.util;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A SAX content handler that writes the events it receives as XML text.
 * The text is normalized: no XML declaration, attributes in single quotes,
 * special characters escaped as by AttributeFormatter.escapeXml, and
 * elements without content written as empty-element tags.
 */
public class XmlSerializer
    implements ContentHandler
{
    protected Writer out;

    // Namespace declarations to write on the next start tag
    protected List prefixMappings = new ArrayList();

    // True while a start tag is written but not yet closed
    protected boolean startTagOpen;

    public XmlSerializer(Writer out)
    {
        this.out = out;
    }

    /**
     * Writes text to the output, closing an open start tag first.
     */
    protected void write(String text, boolean closeStartTag)
        throws SAXException
    {
        try
        {
            // Clearing the flag before the marker is written means a start tag is closed at most
            // once.
            if (closeStartTag && startTagOpen)
            {
                startTagOpen = false;
                out.write(AttributeFormatter.secondXmlMarker);
            }
            out.write(text);
        }
        catch (IOException x)
        {
            throw new SAXException(x);
        }
    }

    private void writeAttribute(String name, String value) throws SAXException
    {
        // Attributes pass false so the start tag stays open while they are added; values go
        // through escapeXml.
        write(" " + name + AttributeFormatter.fifthXmlMarker
              + AttributeFormatter.escapeXml(value)
              + AttributeFormatter.sixthXmlMarker, false);
    }

    public void setDocumentLocator(Locator locator)
    {
    }

    public void startDocument() throws SAXException
    {
    }

    public void endDocument() throws SAXException
    {
        try
        {
            // The writer is flushed but not closed, leaving that to its owner.
            out.flush();
        }
        catch (IOException x)
        {
            throw new SAXException(x);
        }
    }

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
    {
        prefixMappings.add(new String[] { prefix, uri });
    }

    public void endPrefixMapping(String prefix) throws SAXException
    {
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts)
        throws SAXException
    {
        // Only qName is written, so the parser must supply qualified names; namespaceURI and
        // localName are not used.
        write(AttributeFormatter.firstXmlMarker + qName, true);
        for (int i = 0; i < prefixMappings.size(); i++)
        {
            String[] mapping = (String[])prefixMappings.get(i);
            // An empty prefix is the default namespace and is written as plain xmlns.
            writeAttribute(mapping[0].length() == 0 ? "xmlns" : "xmlns:"
                           + mapping[0], mapping[1]);
        }
        // Clearing here keeps each mapping on the one element it was declared for.
        prefixMappings.clear();
        for (int i = 0; i < atts.getLength(); i++)
        {
            writeAttribute(atts.getQName(i), atts.getValue(i));
        }
        startTagOpen = true;
    }

    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException
    {
        // When nothing has been written since the start tag, the fourth marker finishes it as an
        // empty element instead of a separate end tag.
        if (startTagOpen)
        {
            startTagOpen = false;
            write(AttributeFormatter.fourthXmlMarker, false);
        }
        else
        {
            write(AttributeFormatter.thirdXmlMarker + qName
                  + AttributeFormatter.secondXmlMarker, false);
        }
    }

    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        write(AttributeFormatter.escapeXml(new String(ch, start, length)), true);
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException
    {
        // Unlike characters, this text is written without escaping.
        write(new String(ch, start, length), true);
    }

    public void processingInstruction(String target, String data)
        throws SAXException
    {
        write(AttributeFormatter.seventhXmlMarker + target + " " + data
              + AttributeFormatter.eighthXmlMarker, true);
    }

    public void skippedEntity(String name) throws SAXException
    {
    }
}
