package com.valtano.http.cookie;

import com.valtano.http.Cookie;
import com.valtano.http.NameValuePair;

import java.util.Collection;

/**
 * This interface represents a cookie management specification.
 * 
 */
public interface CookieSpec {

    /**
     * This is the string that comprises the default path.
     */
    static final public String PATH_DELIMITER = "/";

    /**
     * This is the character that comprises the default path.
     */
    static final public char PATH_DELIMITER_CHAR = PATH_DELIMITER.charAt(0);

    public Cookie[] parse(String host, int port, String path, boolean secure, String header) throws CookieException,
            IllegalArgumentException;

    public void validate(NameValuePair attribute, Cookie cookie) throws CookieException,
            IllegalArgumentException;

    public void verify(String host, int port, String path, boolean secure, Cookie cookie) throws CookieException,
            IllegalArgumentException;

    /**
     * Sets the collection of date patterns to be used for parsing.
     */
    public void setValidDateFormats(final Collection patterns);

    /**
     * Gets the collection of date patterns.
     * 
     * @return The collection of date patterns
     */
    public Collection getValidDateFormats();

    public boolean match(String host, int port, String path, boolean secure, Cookie cookie);

    public Cookie[] filter(String host, int port, String path, boolean secure, Cookie[] cookies);

    public boolean domainMatch(String host, String cookieDomain);

    public boolean pathMatch(String path, String cookiePath);

    public String formatCookie(Cookie cookie);

    public String formatCookies(Cookie[] cookies) throws IllegalArgumentException;

    /**
     * Set the name of this policy
     */
    public void setPolicyName(String name);

    /**
     * Get the name of this policy
     */
    public String getPolicyName();

}
