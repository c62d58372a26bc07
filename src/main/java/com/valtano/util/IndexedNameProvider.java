package com.valtano.util;

/**
 * Provides a name for an index.
 */
public interface IndexedNameProvider
{
    /**
     * Returns the name for an indexed property.
     */
    public String getName(int index);
}
