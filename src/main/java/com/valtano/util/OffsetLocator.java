package com.valtano.util;

import org.xml.sax.Locator;

/**
 * An extended version of org.xml.sax.Locator that can be used to sort
 * according to offset information. It is used when the offset (line/column
 * number pair or byte offset) aren't available simultaneously.
 */
public interface OffsetLocator extends Locator, Comparable
{

    /**
     * Whether bytes are used in determining the offset.
     */
    public boolean isByteLocator();

    /**
     * Return the byte or character offset, depending on isByteLocator().
     */
    public int getOffset();
}
