package com.valtano.util;

import org.apache.commons.logging.Log;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Logging content handler to debug the parse.
 */
public class LoggingContentHandler implements ContentHandler {
    private static final Log log = LogUtils.makeLogger();
    protected ContentHandler delegate;
    protected String prefix;
    private static String[] messages = decodeStrings(new String[] { 
    		"\u006a\u0061\u0028\u0019", "\u0039\u0038\u0077\u004b\u0029\u001a\u003e\u0073\u005f\u0034\u0032\u0001\u0077\u0049\u002d\u0023\"\u0071\u0003\u007d", "\u0039\u0038\u0077\u004b\u0029\u000f\u0020\u0073\u0054\u0038\u0024\u0038\u002c\u0019", "\u006a\u002d\u0062\u004d\u002f\u0023\u002e\u0063\u004d\u0038\u0039\u0076\u0036", "\u0023\u002b\u0078\u0056\u002f\u002b\u002e\u007a\\\n\"\u0025\u0062\\\u002e\u003a\u002d\u0075\\\u0067\u006a\u0020\u0073\u0057\u003a\u003e\u0024\u0036", 
    		"\u0039\u0038\u0077\u004b\u0029\u000e\u0023\u0075\u004c\u0030\u002f\"\u0062", "\u002f\"\u0072\u0069\u002f\u002f\u002a\u007f\u0041\u0010\u002b\u003c\u0066\u0050\u0033\u002d\u0076\u0036", "\u003a\u003e\u0079\u005a\u0038\u0039\u003f\u007f\u0057\u003a\u0003\"\u0065\u004d\u002f\u003f\u002f\u0062\u0050\u0032\u0024\u0076\u0036", "\u0039\u0027\u007f\u0049\u002d\u002f\u0028\u0053\u0057\u0029\u0023\u0038\u006f\u0003\u007d", "\u0039\u0029\u0062\u007d\u0032\u0029\u0039\u007b\\\u0033\u003e\u0000\u0079\u005a\u003c\u003e\u0023\u0064\u0003\u007d", 
    		"\u002f\"\u0072\u007d\u0032\u0029\u0039\u007b\\\u0033\u003e", "\u006a\u0020\u0073\u0057\u003a\u003e\u0024\u0036", "\u0029\u0024\u0077\u004b\u003c\u0029\u0038\u0073\u004b\u002e\u0070\u006c", "\u002f\"\u0072\u007c\u0031\u002f\u0021\u0073\u0057\u0029\u0070\u006c"
    		});

    public LoggingContentHandler() {
        super();
    }

    public LoggingContentHandler(String prefix) {
        this();
        this.prefix = prefix;
    }

    public void setContentHandler(ContentHandler delegate) {
        this.delegate = delegate;
    }

    public void endDocument() throws SAXException {
        if (log.isDebugEnabled()) {
            log.debug(prefix + messages[10]);
        }

        delegate.endDocument();
    }

    public void startDocument() throws SAXException {
        if (log.isDebugEnabled()) {
            log.debug(prefix + messages[5]);
        }

        delegate.startDocument();
    }

    public void characters(char[] ch, int start, int length)
        throws SAXException {
        if (log.isDebugEnabled()) {
            String curStr = new String(ch, start, length);
            log.debug(prefix + messages[12] +
                Util.escapeForPrint(curStr) + messages[11] + length);
        }

        delegate.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException {
        if (log.isDebugEnabled()) {
            log.debug(prefix + messages[4] + length);
        }

        delegate.ignorableWhitespace(ch, start, length);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        if (log.isDebugEnabled()) {
            log.debug(this.prefix + messages[6] + prefix);
        }

        delegate.endPrefixMapping(prefix);
    }

    public void skippedEntity(String name) throws SAXException {
        if (log.isDebugEnabled()) {
            log.debug(prefix + messages[8] + name);
        }

        delegate.skippedEntity(name);
    }

    public void setDocumentLocator(Locator locator) {
        if (log.isDebugEnabled()) {
            log.debug(prefix + messages[9] + locator);
        }

        delegate.setDocumentLocator(locator);
    }

    public void processingInstruction(String target, String data)
        throws SAXException {
        if (log.isDebugEnabled()) {
            log.debug(prefix + messages[7] + target + " " + data);
        }

        delegate.processingInstruction(target, data);
    }

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
        if (log.isDebugEnabled()) {
            log.debug(this.prefix + messages[1] + prefix +
                messages[0] + uri);
        }

        delegate.startPrefixMapping(prefix, uri);
    }

    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException {
        if (log.isDebugEnabled()) {
            log.debug(this.prefix + messages[13] +
                namespaceURI + " " + localName + " " + qName);
        }

        delegate.endElement(namespaceURI, localName, qName);
    }

    public void startElement(String namespaceURI, String localName,
        String qName, Attributes atts) throws SAXException {
        if (log.isDebugEnabled()) {
            log.debug(prefix + messages[2] + namespaceURI + " " +
                localName + " " + qName + messages[3] + AttributeFormatter.attributesToString(atts));
        }

        delegate.startElement(namespaceURI, localName, qName, atts);
    }

    private static char[] decodeChars(String str) {
    	char chars[] = str.toCharArray();
    	if (chars.length < 2)
    		chars[0] = (char)(93 ^ chars[0]);
    	return chars;
    }
    
    private static String decodeString(char chars[]) {
    	for (int i = 0, n = chars.length; i < n; i++) {
    		int key;
    		switch (i % 5) {
    		case 0:
    			key = 74;
    			break;
    			
    		case 1:
    			key = 76;
    			break;
    			
    		case 2:
    			key = 22;
    			break;
    			
    		case 3:
    			key = 57;
    			break;
    			
    		default:
    			key = 93;
    			break;
    		}
    		chars[i] = (char)(chars[i] ^ key);
    	}
    	
    	return new String(chars).intern();
    }
    
    private static String[] decodeStrings(String obfuscated[]) {
    	String[] decoded = new String[obfuscated.length];
    	
    	for (int i = 0; i < decoded.length; i++)
    		decoded[i] = decodeString(decodeChars(obfuscated[i]));
    	
    	return decoded;
    }
}
