/*
 * Checks how UrlUtil splits absolute, relative and scheme-less URLs into parts. It also checks the
 * percent-encoding variants for whole URLs, paths and query values, decoding them back, and the
 * ConnectionException raised for a bad escape or an unknown charset.
 */
package com.valtano.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class UrlUtilTest
{
    @Test
    public void partsOfAbsoluteRelativeAndOddUrls()
    {
        String url = "http://joe:pw@www.example.com:8080/dir/file.html?x=1&y=2#frag";
        assertEquals("http", UrlUtil.getScheme(url));
        // The authority keeps the user info and port. The path stops before the query, and only
        // getPathAndSuffix keeps the fragment.
        assertEquals("joe:pw@www.example.com:8080", UrlUtil.getAuthority(url));
        assertEquals("joe:pw", UrlUtil.getUserInfo(url));
        assertEquals("/dir/file.html", UrlUtil.getPath(url));
        assertEquals("x=1&y=2", UrlUtil.getQuery(url));
        assertEquals("/dir/file.html?x=1&y=2", UrlUtil.getPathWithQuery(url));
        assertEquals("/dir/file.html?x=1&y=2#frag", UrlUtil.getPathAndSuffix(url));
        assertEquals("file.html", UrlUtil.getFileName(url));

        // no path: the root; relative: no authority
        assertEquals("/", UrlUtil.getPath("https://host"));
        // The host ends at the query mark even when there is no path.
        assertEquals("host", UrlUtil.getHost("https://host?q"));
        assertNull(UrlUtil.getAuthority("/rel/f.txt?q"));
        // A relative URL still gives its query and file name.
        assertEquals("q", UrlUtil.getQuery("/rel/f.txt?q"));
        assertEquals("f.txt", UrlUtil.getFileName("/rel/f.txt?q"));

        // lenient: a URL without scheme starts with its authority
        assertNull(UrlUtil.getAuthority("host:81/a"));
        assertEquals("host:81", UrlUtil.getAuthorityLenient("host:81/a"));
        // getHost takes the lenient view and drops the port, while a bare path has no host.
        assertEquals("host", UrlUtil.getHost("host:81/a"));
        assertNull(UrlUtil.getHost("/only/a/path"));
    }

    @Test
    public void pathAndQueryAreEncodedWithTheirOwnCharactersAndDecodeBack() throws Exception
    {
        String s = "a b/c?d=e&f+\u00e9";
        String[] encoded = {
            UrlUtil.encodeUrl(s), UrlUtil.encodePath(s), UrlUtil.encodeQuery(s), UrlUtil.encodeUrlQuery(s)
        };
        // encodeUrl escapes only the space and é, whose UTF-8 bytes are C3 A9. encodePath also
        // escapes the query mark.
        assertEquals("a%20b/c?d=e&f+%C3%A9", encoded[0]);
        assertEquals("a%20b/c%3Fd=e&f+%C3%A9", encoded[1]);
        // a query value: '&', '=' and '+' are escaped
        assertEquals("a%20b/c?d%3De%26f%2B%C3%A9", encoded[2]);
        assertEquals("a%20b/c?d%3De%26f%2B%C3%A9", encoded[3]);
        // Each result keeps its '+' through decoding, so decodeUrl does not turn '+' into a space.
        for (int i = 0; i < encoded.length; i++)
        {
            assertEquals(s, UrlUtil.decodeUrl(encoded[i]));
        }
        java.util.BitSet onlyB = new java.util.BitSet();
        onlyB.set('b');
        // The set lists the characters left as they are, so 'a' is escaped and 'b' is kept.
        assertEquals("%61b", UrlUtil.encodeChars("ab", onlyB));
        // With ISO-8859-1, the single byte E9 decodes to é.
        assertEquals("\u00e9", UrlUtil.decodeUrlWithCharset("%E9", "ISO-8859-1"));
    }

    @Test
    public void badPercentEscapeOrCharsetIsAConnectionException()
    {
        // Non-hex digits, a percent sign at the very end, and a single digit after the percent
        // sign.
        String[] bad = { "100%zz", "50%", "%4" };
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                UrlUtil.decodeUrl(bad[i]);
                fail(bad[i]);
            }
            catch (ConnectionException e)
            {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Bad percent escape"));
            }
        }
        try
        {
            UrlUtil.encodePathWithCharset("x", "no-such-charset");
            fail();
        }
        catch (ConnectionException e)
        {
            // The unknown charset's name becomes the message.
            assertEquals("no-such-charset", e.getMessage());
        }
    }
}
