/*
 * Turns Set-Cookie header values into Cookie objects, checks them against the origin, picks stored
 * cookies for a request and writes them back as one Cookie header value. parse hands each
 * attribute to validate, and verify checks the result against the sending host and path. match and
 * filter reuse the same domainMatch and pathMatch rules, adding the secure flag and expiry.
 */
package com.valtano.http.cookie;

import com.valtano.http.Cookie;
import com.valtano.http.NameValuePair;
import com.valtano.http.NameValueParser;
import com.valtano.util.DateParseException;
import com.valtano.util.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The cookie specification used by the client: cookies are set by
 * <code>Set-Cookie</code> / <code>Set-Cookie2</code> headers in the style of
 * RFC 2109 and the Netscape draft, and sent back in a single
 * <code>Cookie</code> header.
 * 
 */
public class CookieSpecImpl implements CookieSpec {

    /**
     * The date patterns used to parse expiry dates, <code>null</code> for the
     * patterns of DateUtils.
     */
    private Collection datePatterns = null;

    private String policyName = "rfc2109";

    public CookieSpecImpl() {
    }

    /**
     * Parses the value of a Set-Cookie header, which may hold several cookies
     * separated by commas (a comma inside an expires date does not separate).
     */
    public Cookie[] parse(String host, int port, String path, boolean secure, String header) throws CookieException,
            IllegalArgumentException {
        if (host == null || path == null || header == null || port < 0) {
            throw new IllegalArgumentException("Host, path and header may not be null and port not negative");
        }
        // The default path is the request path up to its last delimiter, unless that is the first
        // character: with slashes, /a/b/c.html gives /a/b and /index.html gives PATH_DELIMITER.
        String defaultPath = path.lastIndexOf(PATH_DELIMITER_CHAR) > 0 ? path.substring(0, path.lastIndexOf(PATH_DELIMITER_CHAR))
                : PATH_DELIMITER;
        List cookies = new ArrayList();
        int start = 0;
        // Runs one past the end so the last cookie, which has no comma after it, is handled when i
        // equals the length.
        for (int i = 0; i <= header.length(); i++) {
            if (i < header.length() && header.charAt(i) != ',') {
                continue;
            }
            // The attribute before the comma starts after the last semicolon or at the cookie's
            // start; it shows whether the comma lies inside an expires date.
            String attribute = header.substring(Math.max(start, header.lastIndexOf(';', i - 1) + 1), i).trim().toLowerCase();
            // In expires=Wed, ... GMT the first comma follows the weekday while the attribute
            // holds no comma yet, so scanning goes on; at the next comma it holds one, and the
            // cookie ends.
            if (i < header.length() && attribute.startsWith("expires=") && attribute.indexOf(',') == -1) {
                continue;
            }
            // The cookie's text is split on semicolons: the first pair is the cookie name and
            // value, the others its attributes.
            List pairs = new NameValueParser().parseString(header.substring(start, i), ';');
            start = i + 1;
            if (pairs.isEmpty()) {
                continue;
            }
            NameValuePair pair = (NameValuePair) pairs.get(0);
            if (pair.getName().length() == 0) {
                throw new CookieException("Cookie name may not be empty");
            }
            Cookie cookie = new Cookie(host.toLowerCase(), pair.getName(), pair.getValue(), defaultPath, null, false);
            // Attributes are applied in header order, so a repeated one such as a second path
            // replaces the first.
            for (int j = 1; j < pairs.size(); j++) {
                validate((NameValuePair) pairs.get(j), cookie);
            }
            cookies.add(cookie);
        }
        return (Cookie[]) cookies.toArray(new Cookie[cookies.size()]);
    }

    /**
     * Checks one attribute of the Set-Cookie header and applies it to the
     * cookie. Unknown attributes are ignored.
     */
    public void validate(NameValuePair attribute, Cookie cookie) throws CookieException,
            IllegalArgumentException {
        // Names are compared in lower case, so Path and PATH both count; values keep their case
        // except the domain.
        String name = attribute.getName().toLowerCase();
        String value = attribute.getValue();
        if (name.equals("secure")) {
            cookie.setSecure(true);
            return;
        }
        if (!(name.equals("path") || name.equals("domain") || name.equals("max-age") || name.equals("expires") || name
                .equals("version"))) {
            // Unknown attributes are dropped before the value check, so they never fail, even
            // without a value.
            return;
        }
        // A null value comes from a name given without a value; for the five known attributes,
        // that or a blank value is an error.
        if (value == null || value.trim().length() == 0) {
            throw new CookieException("Missing value for " + name + " attribute");
        }
        try {
            if (name.equals("path")) {
                cookie.setPath(value);
            } else if (name.equals("domain")) {
                cookie.setDomain(value.toLowerCase());
            } else if (name.equals("max-age")) {
                // max-age counts seconds from now, so 3600 means an hour ahead. The 1000L makes
                // the product a long so large values don't overflow int, and a negative value
                // gives a past time.
                cookie.setExpiryDate(new Date(System.currentTimeMillis() + Integer.parseInt(value) * 1000L));
            } else if (name.equals("expires")) {
                cookie.setExpiryDate(DateUtils.parseDate(value, datePatterns));
            } else {
                cookie.setVersion(Integer.parseInt(value));
            }
        } catch (NumberFormatException e) {
            // Parse failures are rethrown as CookieException with the cause kept, so callers
            // handle a single exception type.
            throw new CookieException("Invalid " + name + " attribute: " + value, e);
        } catch (DateParseException e) {
            throw new CookieException("Unable to parse expiration date attribute: " + value, e);
        }
    }

    /**
     * Checks that the cookie may be set by the given origin: its path must be
     * a prefix of the request path and its domain must match the host.
     */
    public void verify(String host, int port, String path, boolean secure, Cookie cookie) throws CookieException,
            IllegalArgumentException {
        if (host == null || path == null || cookie == null || port < 0) {
            throw new IllegalArgumentException("Host, path and cookie may not be null and port not negative");
        }
        // Only negative versions are rejected; any other version passes.
        if (cookie.getVersion() < 0) {
            throw new CookieException("Illegal version number " + cookie.getVersion());
        }
        if (!pathMatch(path, cookie.getPath())) {
            throw new CookieException("Illegal path attribute \"" + cookie.getPath() + "\". Path of origin: \"" + path
                    + "\"");
        }
        if (!domainMatch(host.toLowerCase(), cookie.getDomain())) {
            throw new CookieException("Illegal domain attribute \"" + cookie.getDomain() + "\". Domain of origin: \""
                    + host + "\"");
        }
    }

    public void setValidDateFormats(final Collection patterns) {
        this.datePatterns = patterns;
    }

    public Collection getValidDateFormats() {
        return datePatterns;
    }

    /**
     * @return <code>true</code> if the cookie is to be sent on a request to the
     *         given host, port and path, over a secure connection or not
     */
    public boolean match(String host, int port, String path, boolean secure, Cookie cookie) {
        // The port plays no part; secure cookies go only over secure connections, and expired
        // cookies are never sent.
        return (secure || !cookie.getSecure()) && !cookie.isExpired() && domainMatch(host.toLowerCase(), cookie.getDomain())
                && pathMatch(path, cookie.getPath());
    }

    public Cookie[] filter(String host, int port, String path, boolean secure, Cookie[] cookies) {
        List matching = new ArrayList();
        for (int i = 0; i < cookies.length; i++) {
            if (match(host, port, path, secure, cookies[i])) {
                matching.add(cookies[i]);
            }
        }
        return (Cookie[]) matching.toArray(new Cookie[matching.size()]);
    }

    /**
     * The host matches the cookie domain if it is the domain itself or a host
     * within it (".example.com" and "example.com" both take in
     * "www.example.com").
     */
    public boolean domainMatch(String host, String cookieDomain) {
        return host.equals(cookieDomain) || host.endsWith(cookieDomain.startsWith(".") ? cookieDomain : "." + cookieDomain);
    }

    /**
     * The path matches the cookie path if it is the cookie path or below it.
     */
    public boolean pathMatch(String path, String cookiePath) {
        // With / as delimiter, /docs/a.html matches cookie path /docs, whose next character is /,
        // and /docs/, which ends with it, but not /doc, which is followed by s.
        return path.startsWith(cookiePath)
                && (path.length() == cookiePath.length() || cookiePath.endsWith(PATH_DELIMITER) || path
                        .charAt(cookiePath.length()) == PATH_DELIMITER_CHAR);
    }

    /**
     * Formats a cookie as sent in a Cookie header: <code>name=value</code>, or
     * for a version 1 cookie the quoted value with its path and an explicit
     * domain.
     */
    public String formatCookie(Cookie cookie) {
        String value = cookie.getValue() == null ? "" : cookie.getValue();
        if (cookie.getVersion() == 0) {
            return cookie.getName() + "=" + value;
        }
        StringBuffer buf = new StringBuffer(cookie.getName()).append("=\"").append(value).append("\"");
        if (cookie.getPath() != null) {
            buf.append("; $Path=\"").append(cookie.getPath()).append("\"");
        }
        if (cookie.getDomain() != null && cookie.getDomain().startsWith(".")) {
            buf.append("; $Domain=\"").append(cookie.getDomain()).append("\"");
        }
        return buf.toString();
    }

    /**
     * Formats several cookies for a single Cookie header, separated by "; ",
     * preceded by the lowest version if that is above 0.
     */
    public String formatCookies(Cookie[] cookies) throws IllegalArgumentException {
        if (cookies == null) {
            throw new IllegalArgumentException("Cookie array may not be null");
        }
        // version starts at Integer.MAX_VALUE so the first cookie sets it; with versions 1 and 0
        // the minimum is 0 and no $Version prefix is written.
        int version = Integer.MAX_VALUE;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < cookies.length; i++) {
            version = Math.min(version, cookies[i].getVersion());
            buf.append(i > 0 ? "; " : "").append(formatCookie(cookies[i]));
        }
        // The length test matters for an empty array: version would still be Integer.MAX_VALUE
        // there, and the result is an empty string.
        return version > 0 && cookies.length > 0 ? "$Version=" + version + "; " + buf : buf.toString();
    }

    public void setPolicyName(String name) {
        this.policyName = name;
    }

    public String getPolicyName() {
        return policyName;
    }

}
