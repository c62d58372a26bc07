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
    		"", "", "", "", "", 
    		"", "", "", "", "", 
    		"", "", "", ""
    		});

    public LoggingContentHandler() {
        super();
    }

    public LoggingContentHandler(String p) {
        this();
        prefix = p;
    }

    public void setContentHandler(ContentHandler del) {
        delegate = del;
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
                localName + " " + qName + messages[3] + AttributeFormatter.format(atts));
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
