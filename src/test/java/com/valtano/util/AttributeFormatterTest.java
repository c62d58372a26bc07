/*
 * Checks the XML helpers: normalizing differently written copies of one document to a single
 * canonical text, escaping and unescaping, finding a byte stream's encoding, parsing with a reader
 * whose error handler rethrows, passing SAX events through a logging handler to an XmlSerializer,
 * and turning JAXP sources and results into readers, input sources and writers. Most inputs are
 * built in memory. Two tests write a temporary file that deleteOnExit removes when the JVM ends.
 * The logging test changes the JVM-wide root logger level and puts it back in a finally block.
 */
package com.valtano.util;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class AttributeFormatterTest
{
    /**
     * The same document as NORMAL, but with an XML declaration, double-quoted attributes,
     * newline-and-space indentation and an empty element written as a start and end tag pair.
     */
    static final String INDENTED = "<?xml version='1.0'?>\n<root xmlns:p=\"urn:p\" a=\"x&amp;y\">\n"
        + "  <p:item n='1'>one &lt; two</p:item>\n  <empty></empty>\n  <?pi data?>\n</root>\n";

    /**
     * The same document again, with the attributes in the other order, a tab before the first
     * child and a self-closed empty element. Normalizing must still give NORMAL, so the output
     * puts the xmlns declaration before the plain attribute whatever their order in the source.
     */
    static final String FLAT = "<root a='x&amp;y' xmlns:p='urn:p'>\t<p:item n=\"1\">one &lt; two</p:item>"
        + "<empty/><?pi data?></root>";

    /**
     * The expected canonical text has no declaration, single quotes around every value, no
     * whitespace between elements and self-closed empty elements, and it keeps entity references
     * escaped.
     */
    static final String NORMAL = "<root xmlns:p='urn:p' a='x&amp;y'><p:item n='1'>one &lt; two</p:item>"
        + "<empty/><?pi data?></root>";

    @Test
    public void differentlyIndentedCopiesNormalizeToOneText() throws Exception
    {
        // Going through a real file checks readFile, which must return the normalized form and not
        // the raw file text.
        File f = File.createTempFile("indented", ".xml");
        f.deleteOnExit();
        Writer w = new FileWriter(f);
        w.write(INDENTED);
        w.close();
        assertEquals(NORMAL, AttributeFormatter.readFile(f));
        assertEquals(NORMAL, AttributeFormatter.normalizeXmlString(FLAT, true));
        // without the trim the indentation stays, newlines escaped
        assertEquals("<r>&#10;  <s/>&#10;</r>",
                     AttributeFormatter.normalizeXmlString("<r>\n  <s></s>\n</r>", false));
    }

    @Test
    public void escapeThenUnescapeGivesBackSpecialCharacters()
    {
        // Ampersand, less-than, greater-than and the apostrophe become named entities, the double
        // quote stays as it is, and carriage return and line feed become numeric references.
        String escaped = AttributeFormatter.escapeXml("a&b<c>d'e\"\r\n");
        assertEquals("a&amp;b&lt;c&gt;d&apos;e\"&#13;&#10;", escaped);
        // The round trip uses only characters with named entities, so it does not depend on how
        // numeric references are unescaped.
        assertEquals("a&b<c>d'e", AttributeFormatter.unescapeXml(AttributeFormatter.escapeXml("a&b<c>d'e")));
        // &amp; is replaced last, so an escaped entity comes back as that entity
        assertEquals("&lt;", AttributeFormatter.unescapeXml("&amp;lt;"));
    }

    @Test
    public void toBufferedReaderDetectsEncoding() throws Exception
    {
        // The expected line still holds the declaration, so the reader drops only a byte-order
        // mark and leaves the document text alone.
        String doc16 = "<?xml version=\"1.0\" encoding=\"UTF-16\"?><a>\u00e9\u20ac</a>";
        assertEquals(doc16, read(doc16.getBytes("UTF-16"))); // big-endian with byte-order mark
        String doc16le = "<a>\u00e9</a>";
        byte[] le = doc16le.getBytes("UTF-16LE");
        // Java's UTF-16LE encoder writes no byte-order mark, so the two mark bytes are put in
        // front by hand. The expected text shows the mark is consumed and not returned as a
        // character.
        byte[] bomLe = new byte[le.length + 2];
        bomLe[0] = (byte)0xFF;
        bomLe[1] = (byte)0xFE;
        System.arraycopy(le, 0, bomLe, 2, le.length);
        assertEquals(doc16le, read(bomLe));
        String doc8 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><a>\u00e9\u20ac</a>";
        assertEquals(doc8, read(doc8.getBytes("UTF-8")));
        String doc1 = "<?xml version='1.0' encoding='ISO-8859-1'?><a>\u00e9</a>";
        assertEquals(doc1, read(doc1.getBytes("ISO-8859-1")));
        String bom8 = "\u00ef\u00bb\u00bf<a>\u00e9</a>"; // UTF-8 byte-order mark, no declaration
        // Each ISO-8859-1 character maps to one byte, so replacing é with the two characters that
        // stand for its UTF-8 bytes gives a UTF-8 byte array. The expected result shows the mark
        // removed and é decoded.
        assertEquals("<a>\u00e9</a>", read(bom8.replace("\u00e9", "\u00c3\u00a9").getBytes("ISO-8859-1")));
        try
        {
            // An InputSource with no byte stream, character stream or system id gives the reader
            // nothing to open, and this must end in a SAXException.
            AttributeFormatter.toBufferedReader(new InputSource(), true);
            fail();
        }
        catch (SAXException expected)
        {
        }
    }

    /**
     * Every document given here is one line with no line break, so the first line read is the
     * whole decoded text.
     */
    private static String read(byte[] bytes) throws Exception
    {
        BufferedReader br = AttributeFormatter.toBufferedReader(new InputSource(new ByteArrayInputStream(bytes)), true);
        return br.readLine();
    }

    @Test
    public void malformedDocumentRaisesParserErrorThroughLoggingErrorHandler() throws Exception
    {
        XMLReader reader = AttributeFormatter.getXmlReader();
        // The reader from getXmlReader must already have a LoggingErrorHandler installed.
        assertTrue(reader.getErrorHandler() instanceof LoggingErrorHandler);
        try
        {
            AttributeFormatter.normalizeXmlString("<a><b></a>", true);
            fail();
        }
        catch (SAXParseException expected)
        {
            assertEquals(1, expected.getLineNumber());
        }
        try
        {
            // An element left open to the end of input must fail through the same path.
            AttributeFormatter.parseDocument(new InputSource(new StringReader("<a>")));
            fail();
        }
        catch (SAXParseException expected)
        {
        }
        // The handler is called directly with one exception. Each of warning, error and fatalError
        // must throw that very instance, so even a warning stops the parse.
        SAXParseException ex = new SAXParseException("test", null);
        LoggingErrorHandler handler = new LoggingErrorHandler();
        for (int i = 0; i < 3; i++)
        {
            try
            {
                if (i == 0)
                    handler.warning(ex);
                else if (i == 1)
                    handler.error(ex);
                else
                    handler.fatalError(ex);
                fail();
            }
            catch (SAXParseException rethrown)
            {
                assertSame(ex, rethrown);
            }
        }
    }

    @Test
    public void loggingContentHandlerPassesEventsToSerializer() throws Exception
    {
        // Reference output: the same document serialized with no logging handler in between.
        StringWriter alone = new StringWriter();
        XMLReader reader = AttributeFormatter.getXmlReader();
        reader.setContentHandler(new XmlSerializer(alone));
        reader.parse(new InputSource(new StringReader(INDENTED)));

        // debug on so that every event is also logged (commons-logging over java.util.logging)
        Logger root = Logger.getLogger("");
        // The root logger is shared by the whole JVM, so its old level is kept here and restored
        // for the tests that follow.
        Level level = root.getLevel();
        root.setLevel(Level.FINEST);
        try
        {
            StringWriter logged = new StringWriter();
            LoggingContentHandler handler = new LoggingContentHandler("test ");
            handler.setContentHandler(new XmlSerializer(logged));
            reader = AttributeFormatter.getXmlReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(INDENTED)));
            // Equal output shows that the wrapper passes every event unchanged to the handler
            // given to setContentHandler, even while it logs at the finest level.
            assertEquals(alone.toString(), logged.toString());
        }
        finally
        {
            root.setLevel(level);
        }
    }

    @Test
    public void parseDocumentGivesRootElementAndText() throws Exception
    {
        String xml = "<!-- c --><status><code>OK</code></status>";
        // The comment before the root is skipped, and parseRootElement returns the document
        // element itself.
        Element root = (Element)AttributeFormatter.parseRootElement(new InputSource(new StringReader(xml)));
        assertEquals("status", root.getNodeName());
        Element code = (Element)AttributeFormatter.parseDocument(new InputSource(new StringReader(xml)))
            .getElementsByTagName("code").item(0);
        assertEquals("OK", AttributeFormatter.getElementText(code));
    }

    @Test
    public void sourcesAndResultsConvert() throws Exception
    {
        // The space in the file name gives the file URI a percent escape, so toWriter must accept
        // such a URI system id.
        File f = File.createTempFile("with space", ".xml");
        f.deleteOnExit();
        Writer w = AttributeFormatter.toWriter(new StreamResult(f.toURI().toString()));
        w.write("<a/>");
        w.close();
        // The read side uses a plain file: system id built from the path, with the space left in.
        String systemId = "file:" + f.getAbsolutePath();
        InputSource in = AttributeFormatter.toInputSource(new StreamSource(systemId), "UTF-8");
        // The encoding passed in is set on the returned InputSource.
        assertEquals("UTF-8", in.getEncoding());
        assertEquals("<a/>", AttributeFormatter.toBufferedReader(in, false).readLine());

        StringReader reader = new StringReader("");
        // A character stream is handed back as the same object, not wrapped.
        assertSame(reader, AttributeFormatter.toInputSource(new StreamSource(reader), null).getCharacterStream());
        StreamSource noEncoding = new StreamSource(new ByteArrayInputStream(new byte[0]));
        // An empty StreamSource, a byte stream with no encoding given and an empty StreamResult
        // must each be rejected with IllegalArgumentException.
        for (Object source : new Object[] { new StreamSource(), noEncoding, new StreamResult() })
        {
            try
            {
                if (source instanceof StreamSource)
                    AttributeFormatter.toInputSource((StreamSource)source, null);
                else
                    AttributeFormatter.toWriter((StreamResult)source);
                fail();
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
    }

    @Test
    public void nameAndTextHelpers()
    {
        // Input that starts with an XML declaration has the marker; input that starts with an
        // element does not.
        assertTrue(AttributeFormatter.hasLeadingMarker("<?xml version='1.0'?><a/>"));
        assertFalse(AttributeFormatter.hasLeadingMarker("<a/>"));
        AttributesImpl atts = new AttributesImpl();
        assertEquals("[]", AttributeFormatter.attributesToString(atts));
        // The qualified name p:x is shown by its local name. Entries appear in the order they were
        // added, comma-separated inside brackets.
        atts.addAttribute("urn:p", "x", "p:x", "CDATA", "1");
        atts.addAttribute("", "y", "y", "CDATA", "2");
        assertEquals("[x=1, y=2]", AttributeFormatter.attributesToString(atts));
        // appendText joins the two parts with one space, and a null first part gives the second
        // part alone.
        assertEquals("a b", AttributeFormatter.appendText("a", "b"));
        assertEquals("b", AttributeFormatter.appendText(null, "b"));
        assertEquals("p", AttributeFormatter.getNamespacePrefix("p:x"));
        assertNull(AttributeFormatter.getNamespacePrefix("x"));
        assertEquals("x", AttributeFormatter.getLocalName("p:x"));
        assertEquals("x", AttributeFormatter.getLocalName("x"));
        // classNameOf gives the simple class name with its first letter lowered.
        assertEquals("attributeFormatter", AttributeFormatter.classNameOf(AttributeFormatter.class));
        // A name whose first two letters are capitals stays unchanged, while a single capital is
        // lowered.
        assertEquals("URLThing", AttributeFormatter.decapitalize("URLThing"));
        assertEquals("x", AttributeFormatter.decapitalize("X"));
    }
}
