package com.valtano.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * General utilities.
 */
public class AttributeFormatter
{
    // An empty set of attributes
    public static final Attributes emptyAttributes = new AttributesImpl();

    // Flag for ignoring whitespace
    public static final boolean ignoreWhitespace = true;

    // Flag to indicate if the parsers are namespace aware
    public static final boolean namespaceAware = true;

    static ErrorHandler defaultErrorHandler = new LoggingErrorHandler();

    /**
     * Parses the given source and return the top-level XML element - the name
     * and children.
     * 
     * @param in
     *            the source of the XML
     * @return the top-level element
     */
    public static Node parseRootElement(InputSource in) throws IOException,
        DOMException, SAXException
    {
        Document document = parseDocument(in);
        NodeList children = document.getChildNodes();
        Node result = null;
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                result = node;
            }
        }
        return result;
    }

    /**
     * Parses the given source and returns the DOM document.
     * 
     * @param in
     *            the source of the XML
     * @return the parsed document
     */
    public static Document parseDocument(InputSource in) throws IOException,
        DOMException, SAXException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();
            factory.setNamespaceAware(namespaceAware);
            // Do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(in);
        }
        catch (ParserConfigurationException x)
        {
            Util.impossible(x); // this parser is always valid
        }
        return null;
    }

    /**
     * Returns the value of the first child of the normalized element.
     */
    public static String getElementText(Element e)
    {
        e.normalize();
        return e.getFirstChild().getNodeValue();
    }

    /**
     * Returns a SAX XMLReader instance configured to handle namespaces.
     */
    public static XMLReader getXmlReader() throws SAXException
    {
        return createXmlReader(null);
    }

    /**
     * Returns a SAX XMLReader instance configured to handle namespaces.
     */
    public static XMLReader createXmlReader(ErrorHandler errorHandler)
        throws SAXException
    {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(namespaceAware);
        try
        {
            XMLReader ret = parserFactory.newSAXParser().getXMLReader();
            // Do not resolve external entities
            ret.setFeature("http://xml.org/sax/features/external-general-entities", false);
            ret.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            if (errorHandler == null)
            {
                errorHandler = defaultErrorHandler;
            }
            ret.setErrorHandler(errorHandler);
            return ret;
        }
        catch (ParserConfigurationException x)
        {
            Util.impossible(stringTable[13], x); // this parser is always valid
        }
        return null;
    }

    // Markup constants
    public final static String firstXmlMarker = xorDecode(toXorChars("\u0030"));

    public final static String secondXmlMarker = xorDecode(toXorChars("\u0032"));

    public final static String thirdXmlMarker = xorDecode(toXorChars("\u001a\u0039"));

    public final static String fourthXmlMarker = xorDecode(toXorChars("\u0009\u0028"));

    public final static String fifthXmlMarker = xorDecode(toXorChars("\u001b\u0031"));

    public final static String sixthXmlMarker = xorDecode(toXorChars("\u002b"));

    public static final String seventhXmlMarker = xorDecode(toXorChars("\u001a\u0029"));

    public static final String eighthXmlMarker = xorDecode(toXorChars("\u0019\u0028"));

    /**
     * Append a suffix to a string of text. If the text is null, then the
     * suffix is returned.
     */
    public static String appendText(String text, String nextText)
    {
        if (text == null)
        {
            return nextText;
        }
        StringBuffer sb = new StringBuffer(text);
        sb.append(" ");
        sb.append(nextText);
        return sb.toString();
    }

    /**
     * Given a possibly qualified name, return the namespace prefix.
     */
    public static String getNamespacePrefix(String fullName)
    {
        int i = fullName.indexOf(':');
        if (i < 0)
        {
            return null;
        }
        return fullName.substring(0, i);
    }

    /**
     * Given a possibly qualified name, return the local part of that name.
     */
    public static String getLocalName(String fullName)
    {
        int i = fullName.indexOf(':');
        if (i < 0)
        {
            return fullName;
        }
        return fullName.substring(i + 1);
    }

    /**
     * Converts special XML characters to their entity references.
     */
    public static String escapeXml(String str)
    {
        // Only replace what is present in the string

        // IMPORTANT: ampersand must be handled first!.
        if (str.indexOf('&') >= 0)
        {
            str = StringUtil.replace(str, "&", stringTable[4]);
        }
        if (str.indexOf('>') >= 0)
        {
            str = StringUtil.replace(str, ">", stringTable[5]);
        }
        if (str.indexOf('<') >= 0)
        {
            str = StringUtil.replace(str, "<", stringTable[7]);
        }
        if (str.indexOf('\'') >= 0)
        {
            str = StringUtil.replace(str, "'", stringTable[6]);
        }
        if (str.indexOf('\n') >= 0)
        {
            str = StringUtil.replace(str, "\n", stringTable[10]);
        }
        if (str.indexOf('\r') >= 0)
        {
            str = StringUtil.replace(str, "\r", stringTable[9]);
        }
        return str;
    }

    /**
     * Convert XML entity references to escape sequences.
     */
    public static String unescapeXml(String str)
    {
        // Only replace what is present in the string
        if (str.indexOf(stringTable[5]) >= 0)
        {
            str = StringUtil.replace(str, stringTable[5], ">");
        }
        if (str.indexOf(stringTable[7]) >= 0)
        {
            str = StringUtil.replace(str, stringTable[7], "<");
        }
        if (str.indexOf(stringTable[6]) >= 0)
        {
            str = StringUtil.replace(str, stringTable[6], "'");
        }
        if (str.indexOf(stringTable[4]) >= 0)
        {
            str = StringUtil.replace(str, stringTable[4], "&");
        }
        return str;
    }

    /**
     * Return true if the XML starts with the leading marker.
     */
    public static boolean hasLeadingMarker(String xml)
    {
        return xml.startsWith(stringTable[8]);
    }

    /**
     * Returns a string of XML normalized in the manner defined in XmlSerializer
     * and from a file.
     */
    public static String readFile(File file) throws SAXException, IOException
    {
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file)))
        {
            return normalizeXml(new InputSource(in));
        }
    }

    /**
     * Returns a string of XML normalized in the manner defined in XmlSerializer
     * and from a string.
     */
    public static String normalizeXmlString(String xml, boolean doInitialTrim)
        throws SAXException, IOException
    {
        return normalizeXmlSource(new InputSource(new StringReader(xml)),
                                  doInitialTrim);
    }

    /**
     * Returns a string of XML normalized in the manner defined in XmlSerializer
     * and from an input stream.
     */
    public static String normalizeXml(InputSource src)
        throws SAXException, IOException
    {
        return normalizeXmlSource(src, true);
    }

    /**
     * Returns a string of XML normalized in the manner defined in XmlSerializer
     * and from an XML parser
     */
    public static String normalizeXmlSource(InputSource src,
                                            boolean doInitialTrim)
        throws SAXException, IOException
    {
        if (doInitialTrim)
        {
            StringWriter stripped = null;
            WhitespaceIgnoringHandler whiteSpaceHandler;
            stripped = new StringWriter();
            whiteSpaceHandler = new WhitespaceIgnoringHandler(stripped);
            whiteSpaceHandler.setIgnoreWhitespace(true);

            // Do the initial parsing to strip the whitespace
            XMLReader xmlReader = getXmlReader();
            xmlReader.setContentHandler(whiteSpaceHandler);
            xmlReader.parse(src);

            // Now use the results for the input source
            src = new InputSource(new StringReader(stripped.toString()));
        }

        StringWriter writer = new StringWriter();
        XmlSerializer serializer = new XmlSerializer(writer);
        XMLReader xmlReader = getXmlReader();
        xmlReader.setContentHandler(serializer);
        xmlReader.parse(src);
        return writer.toString();
    }

    /**
     * Returns a string listing the local names and values of the attributes.
     */
    public static String attributesToString(Attributes attrs)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        int len = attrs.getLength();
        for (int i = 0; i < len; i++)
        {
            if (i > 0)
            {
                sb.append(stringTable[0]);
            }
            sb.append(attrs.getLocalName(i));
            sb.append("=");
            sb.append(attrs.getValue(i));
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Converts a StreamSource to an InputSource, using the given encoding
     * where one is needed.
     */
    public static InputSource toInputSource(StreamSource source,
                                            String encoding)
        throws FileNotFoundException, Exception, ConnectionException
    {
        InputSource input;
        if (source.getSystemId() != null)
        {
            String systemId = source.getSystemId();
            systemId = StringUtil.replace(systemId, " ", stringTable[3]);

            BufferedInputStream is =
                new BufferedInputStream(new FileInputStream(Util
                    .fileFromURIString(systemId)));
            input = new InputSource(is);
            if (encoding != null)
            {
                input.setEncoding(encoding);
            }
            input.setSystemId(systemId);
            return input;
        }
        if (source.getReader() != null)
        {
            input = new InputSource(source.getReader());
            return input;
        }
        if (source.getInputStream() != null)
        {
            input = new InputSource(source.getInputStream());
            if (encoding == null)
            {
                throw new IllegalArgumentException(stringTable[2]);
            }
            input.setEncoding(encoding);
            return input;
        }
        throw new IllegalArgumentException(stringTable[1]);
    }

    /**
     * Converts a StreamResult to a writer.
     */
    public static Writer toWriter(StreamResult result)
        throws IOException, Exception
    {
        if (result.getWriter() != null)
        {
            return (result.getWriter());
        }
        if (result.getOutputStream() != null)
        {
            return (new OutputStreamWriter(result.getOutputStream()));
        }
        if (result.getSystemId() != null)
        {
            return (new BufferedWriter(new FileWriter(Util.fileFromURIString(result
                .getSystemId()))));
        }

        throw new IllegalArgumentException(stringTable[12]);
    }

    /**
     * Converts an input source to a buffered reader.
     */
    public static BufferedReader toBufferedReader(InputSource in,
                                                  boolean setEncoding)
        throws SAXException, IOException
    {
        String enc = in.getEncoding();
        BufferedReader br = null;
        if (in.getCharacterStream() != null)
        {
            br = new BufferedReader(in.getCharacterStream());
        }
        else if (in.getByteStream() != null)
        {
            if (setEncoding)
            {
                br =
                    new BufferedReader(new DetectingInputStreamReader(in
                        .getByteStream()));
            }
            else if (enc == null)
            {
                br =
                    new BufferedReader(new InputStreamReader(in.getByteStream()));
            }
            else
            {
                br =
                    new BufferedReader(new InputStreamReader(in.getByteStream(),
                                                             enc));
            }
        }
        else if (in.getSystemId() != null)
        {
            URL url;
            url = new URL(in.getSystemId());

            if (setEncoding)
            {
                br =
                    new BufferedReader(new DetectingInputStreamReader(url
                        .openStream()));
            }
            else if (enc == null)
            {
                br = new BufferedReader(new InputStreamReader(url.openStream()));
            }
            else
            {
                br =
                    new BufferedReader(new InputStreamReader(url.openStream(),
                                                             enc));
            }
        }
        else
        {
            throw new SAXException(stringTable[11]);
        }
        return br;
    }

    /**
     * Closes a StreamResult.
     */
    public static void closeResult(StreamResult res) throws IOException
    {
        if (res.getOutputStream() != null)
        {
            res.getOutputStream().close();
        }
        if (res.getWriter() != null)
        {
            res.getWriter().close();
        }
    }

    /**
     * Gets the class name decapitalized for the given class.
     */
    public static String classNameOf(Class cls)
    {
        String s = cls.getName();
        // Remove the package name
        int i = s.lastIndexOf('.');
        if (i >= 0)
        {
            s = s.substring(i + 1);
        }
        return decapitalize(s);
    }

    /**
     * Decapitalizes a string.
     * 
     * @return the decapitalized string.
     */
    public static String decapitalize(String s)
    {
        if (s == null)
        {
            return null;
        }
        if (s.length() == 0)
        {
            return s;
        }
        if (s.length() == 1)
        {
            return s.toLowerCase();
        }
        // if it already starts with 2 upper case chars then return as it is.
        if (Character.isUpperCase(s.charAt(0)) &&
            Character.isUpperCase(s.charAt(1)))
        {
            return s;
        }
        StringBuffer sb = new StringBuffer(s);
        char c = sb.charAt(0);
        sb.setCharAt(0, Character.toLowerCase(c));
        boolean preserveCase = false;
        for (int i = 1; i < sb.length(); i++)
        {
            c = sb.charAt(i);
            if (Character.isUpperCase(c))
            {
                if (!preserveCase)
                {
                    preserveCase = true;
                }
            }
            else if (c == '.')
            {
                preserveCase = true;
            }
            else
            {
                preserveCase = false;
            }
        }
        return sb.toString();
    }

    /**
     * Returns the log used by this class and its error handler.
     */
    static Log getLog()
    {
        return log;
    }

    static private Log log = LogUtils.makeLogger();

    private static final String[] stringTable = 
    { 
        xorDecode(toXorChars("\n\u0036")), 
        xorDecode(toXorChars("\u0075\u0062\u0026\u0005\u004b\u004b\u0045\u003b\u0015\u0058\u0045\u0073\u0074\u0008\u004b\u0055\u0036\u003a\u000f\n\u0055\u006f\u0027\u0014\u004f\u004b\u0036\u003d\u0004\u0006\u0006\u0064\u0031\u0001\u004e\u0043\u0064\u0074\u000f\u0058\u0006\u007f\u003a\u0010\u005f\u0052\u0036\u0027\u0014\u0058\u0043\u0077\u0039")), 
        xorDecode(toXorChars("\u0067\u0078\u0074\u0005\u0044\u0045\u0079\u0030\u0009\u0044\u0041\u0036\u003d\u0013\n\u0048\u0073\u0031\u0004\u004f\u0042\u0036\u0020\u000f\n\u0054\u0073\u0035\u0004\n\u0047\u0078\u0074\u0009\u0044\u0056\u0063\u0020\u0040\u0059\u0052\u0064\u0031\u0001\u0047")), 
        xorDecode(toXorChars("\u0003\u0024\u0064")), 
        xorDecode(toXorChars("\u0000\u0077\u0039\u0010\u0011")), 
        xorDecode(toXorChars("\u0000\u0071\u0020\u005b")), 
        xorDecode(toXorChars("\u0000\u0077\u0024\u000f\u0059\u001d")), 
        xorDecode(toXorChars("\u0000\u007a\u0020\u005b")), 
        xorDecode(toXorChars("\u001a\u0029\u002c\r\u0046")), 
        xorDecode(toXorChars("\u0000\u0035\u0065\u0053\u0011")), 
        xorDecode(toXorChars("\u0000\u0035\u0065\u0050\u0011")), 
        xorDecode(toXorChars("\u006f\u0078\u0024\u0015\u005e\u0075\u0079\u0021\u0012\u0049\u0043\u0036\u003c\u0001\u0059\u0006\u0078\u003b\u0040\u0049\u004e\u0077\u0026\u0001\u0049\u0052\u0073\u0026\u0040\u0059\u0052\u0064\u0031\u0001\u0047\n\u0036\u0036\u0019\u005e\u0043\u0036\u0027\u0014\u0058\u0043\u0077\u0039\u0040\u0045\u0054\u0036\u0027\u0019\u0059\u0052\u0073\u0039\u0040\u0043\u0042")), 
        xorDecode(toXorChars("\u0075\u0062\u0026\u0005\u004b\u004b\u0044\u0031\u0013\u005f\u004a\u0062\u0074\u0008\u004b\u0055\u0036\u003a\u000f\n\u0051\u0064\u003d\u0014\u004f\u0054\u003a\u0074\u000f\u005f\u0052\u0066\u0021\u0014\n\u0055\u0062\u0026\u0005\u004b\u004b\u0036\u003b\u0012\n\u0055\u006f\u0027\u0014\u004f\u004b\u0036\u003d\u0004")), 
        xorDecode(toXorChars("\u0075\u0057\u000c\u0040\u005a\u0047\u0064\u0027\u0005\u0058\u0006\u0075\u003b\u000e\u004c\u004f\u0071\u0021\u0012\u004b\u0052\u007f\u003b\u000e\n\u0040\u0077\u003d\u000c\u004f\u0042")), 
    };
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
                // single characters get an extra XOR
        if (chars.length < 2) chars[0] ^= 0x2A;
        return chars;
    }
    private static String xorDecode(char[] xx)
    {
        for (int ii = 0, max = xx.length; ii < max; ii++)
        {
            int xorKey;
            switch (ii % 5)
            {
                case 0: xorKey = 0x26; break;
                case 1: xorKey = 0x16; break;
                case 2: xorKey = 0x54; break;
                case 3: xorKey = 0x60; break;
                default: xorKey = 0x2A; break;
            }
            xx[ii] ^= xorKey;
        }
        return new String(xx).intern();
    }
}
