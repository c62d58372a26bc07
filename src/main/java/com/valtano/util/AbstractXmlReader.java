/*
 * Implements the bookkeeping side of a SAX XMLReader so that a subclass only has to supply
 * parse(InputSource). Features and properties are kept in plain maps that accept any name, and
 * each handler setter stores the reference its getter later returns. parse(String) wraps the
 * system id in an InputSource and hands it to the abstract parse, so both entry points end in the
 * subclass's parser.
 */
package com.valtano.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Provides default implementation for getters and setters of instance
 * variables.
 *
 * Subclasses must still implement:
 *
 * public void parse (InputSource input) throws IOException, SAXException
 *
 */

public abstract class AbstractXmlReader
    implements XMLReader
{

    ///////////////////////////////////////////////////////////////////
    // org.xml.sax.XMLReader interface defaults
    protected Map features = new HashMap();
    /**
     * Holds any property value under any name; no name is rejected, so the declared SAX exceptions
     * are never thrown here.
     */
    protected Map properties = new HashMap();

    protected EntityResolver entityResolver;
    protected DTDHandler dtdHandler;
    protected ContentHandler contentHandler;
    protected ErrorHandler errorHandler;

    /**
     * No method in this class assigns the locator, so it stays null unless a subclass sets it.
     */
    protected Locator locator;

    /**
     * if locator is accurate when receiving a startElement event.
     */
    public boolean isLocatorAccurateAtStartElem() {
        // Always false at this level; a subclass can override it to report that its locator is
        // accurate.
        return false;
    }

    public boolean getFeature(String name)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        Boolean value = (Boolean)features.get(name);
        // A feature never set reads as false rather than raising SAXNotRecognizedException.
        return (value == null) ? false : value.booleanValue();
    }
    public void setFeature(String name, boolean value)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        // A later call with the same name replaces the earlier value.
        features.put(name, new Boolean(value));
    }
    public Object getProperty(String name)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        // Returns null for a name that was never set.
        return properties.get(name);
    }
    public void setProperty(String name, Object value)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        properties.put(name, value);
    }
    public void setEntityResolver(EntityResolver resolver)
    {
        entityResolver = resolver;
    }
    public EntityResolver getEntityResolver()
    {
        return entityResolver;
    }
    public void setDTDHandler(DTDHandler handler)
    {
        dtdHandler = handler;
    }
    public DTDHandler getDTDHandler()
    {
        return dtdHandler;
    }
    public void setContentHandler(ContentHandler handler)
    {
        contentHandler = handler;
    }
    public ContentHandler getContentHandler()
    {
        return contentHandler;
    }
    public void setErrorHandler(ErrorHandler handler)
    {
        errorHandler = handler;
    }
    public ErrorHandler getErrorHandler()
    {
        return errorHandler;
    }

    public void parse(String systemId)
        throws IOException, SAXException
    {
        // Every parse request, whether by system id or by InputSource, reaches the subclass's
        // single parse implementation.
        parse(new InputSource(systemId));
    }

    public abstract void parse(InputSource input)
        throws IOException, SAXException;

}
