/*
 * Carries one name and its value, both set only by the constructor; no setter exists, so they
 * never change afterwards.
 */
package com.valtano.http;

/**
 * A name/value pair, such as a header attribute parsed by NameValueParser. The
 * value may be <code>null</code> for a name given without a value.
 * 
 */
public class NameValuePair {

    private String name;

    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}
