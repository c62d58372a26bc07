/*
 * Adds to the name and value kept by NameValuePair the attributes the server set. All of them can
 * be changed after construction, and version is 0 until set. Expiry is checked against the current
 * time or a given date, the header form comes from CookieSpecImpl, and equality ignores value and
 * expiry, so a store can replace a cookie with a newer one of the same identity.
 */
package com.valtano.http;

import com.valtano.http.cookie.CookieSpecImpl;

import java.util.Date;

/**
 * An HTTP cookie: a name/value pair with the domain, path, expiry, secure flag
 * and version given by the server that set it.
 * 
 * @see CookieContainer
 */
public class Cookie extends NameValuePair {

    private String domain;

    private String path;

    private Date expiryDate;

    private boolean secure;

    private int version = 0;

    public Cookie(String domain, String name, String value, String path, Date expiryDate, boolean secure) {
        super(name, value);
        this.domain = domain;
        this.path = path;
        this.expiryDate = expiryDate;
        this.secure = secure;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean getSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * @return <code>true</code> if the cookie has an expiry date that has passed
     */
    public boolean isExpired() {
        return isExpired(new Date());
    }

    /**
     * @return <code>true</code> if the cookie has an expiry date at or before
     *         the given date
     */
    public boolean isExpired(Date date) {
        // A cookie with no expiry date never counts as expired, while an expiry equal to the given
        // time does: expiry 1000 ms checked at 1000 ms returns true.
        return expiryDate != null && expiryDate.getTime() <= date.getTime();
    }

    /**
     * @return the cookie as it is sent in a Cookie request header
     */
    public String toExternalForm() {
        return new CookieSpecImpl().formatCookie(this);
    }

    /**
     * Two cookies are equal when they have the same name, domain and path; a
     * stored cookie is replaced by an equal one.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Cookie))
            return false;
        Cookie that = (Cookie) obj;
        // String.valueOf turns a null domain or path into "null", so two nulls are equal. Only the
        // domain is compared ignoring case, and a null name throws NullPointerException.
        return getName().equals(that.getName()) && String.valueOf(domain).equalsIgnoreCase(String.valueOf(that.domain))
                && String.valueOf(path).equals(String.valueOf(that.path));
    }

    public int hashCode() {
        // The domain is lower-cased so that cookies equal under equalsIgnoreCase also get the same
        // hash.
        return getName().hashCode() ^ String.valueOf(domain).toLowerCase().hashCode() ^ String.valueOf(path).hashCode();
    }

    public String toString() {
        return toExternalForm();
    }

}
