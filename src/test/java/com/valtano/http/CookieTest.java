/*
 * One end-to-end test runs a local server that sets four cookies on /app/set, redirects /app/moved
 * to /app/page, and echoes back the Cookie headers it receives, or "none" when there are none. On
 * the client side, a CookieContainer placed in the static default settings stores the cookies and
 * sends them again, and a handler on the HttpRequestConnection logger captures the warning for a
 * refused cookie. A second test calls CookieSpecImpl and CookieContainer directly, to pin down
 * parsing, formatting, path and domain matching, and replacement.
 */
package com.valtano.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.valtano.http.cookie.CookieException;
import com.valtano.http.cookie.CookieSpecImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * Cookies set by responses of a local server and sent back by the client.
 */
public class CookieTest
{
    private static String get(String url) throws IOException
    {
        // Opening through the project's Handler makes the static cookie settings apply; the body
        // returned is the server's echo of the Cookie header.
        try (InputStream in = new URL(null, url, new com.valtano.http.Handler()).openConnection().getInputStream())
        {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void cookiesAreStoredAndSentOnMatchingRequests() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/app/set"))
            {
                // The first cookie lives long and the second is marked Secure. The third expires
                // one second after it is received, which the sleep further down waits out. The
                // fourth names a domain other than the request host.
                ex.getResponseHeaders().add("Set-Cookie", "a=1; Path=/app; Expires=Fri, 31 Dec 2100 23:59:59 GMT");
                ex.getResponseHeaders().add("Set-Cookie", "s=2; Path=/app; Secure");
                ex.getResponseHeaders().add("Set-Cookie", "e=3; Path=/app; Max-Age=1");
                ex.getResponseHeaders().add("Set-Cookie", "d=4; Domain=example.com");
            }
            if (ex.getRequestURI().getPath().equals("/app/moved"))
                ex.getResponseHeaders().add("Location", "/app/page");
            // All Cookie headers are taken, so a request carrying two of them would show up as
            // values joined by " | ".
            List<String> cookie = ex.getRequestHeaders().get("Cookie");
            byte[] out = (cookie == null ? "none" : String.join(" | ", cookie)).getBytes();
            // A 302 with a relative Location, which the client follows to /app/page.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/app/moved") ? 302 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        List warnings = new ArrayList();
        // The refused cookie is reported on this logger; its handler is removed in finally so
        // later tests are not affected.
        Logger log = Logger.getLogger(HttpRequestConnection.class.getName());
        Handler h = new Handler() {
            public void publish(LogRecord r) { warnings.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        log.addHandler(h);
        CookieContainer cookies = new CookieContainer();
        // Static setting shared by every connection; reset to null in finally.
        HttpURLConnection.defaultSettings.setCookies(cookies);
        String local = "http://localhost:" + server.getAddress().getPort();
        try
        {
            assertEquals("none", get(local + "/app/set"));
            // Three of the four are stored: d is refused and only logged.
            assertEquals(3, cookies.size());
            Calendar expiry = Calendar.getInstance();
            // The first stored cookie is a, whose Expires date must be parsed to the year 2100.
            expiry.setTime(cookies.getCookies()[0].getExpiryDate());
            assertEquals(2100, expiry.get(Calendar.YEAR));
            // refused: the domain does not match the host
            assertEquals(1, warnings.size());
            assertTrue((String) warnings.get(0), ((String) warnings.get(0)).contains(
                "d=4") && ((String) warnings.get(0)).contains("Illegal domain attribute \"example.com\""));

            // the secure cookie is not sent over http
            assertEquals("a=1; e=3", get(local + "/app/page"));
            // one Cookie header on the request that follows a redirect
            assertEquals("a=1; e=3", get(local + "/app/moved"));
            // /other lies outside Path=/app, so no stored cookie matches.
            assertEquals("none", get(local + "/other"));
            // the caller's own Cookie header is kept when no stored cookie matches
            java.net.URLConnection own = new URL(null, local + "/other", new com.valtano.http.Handler()).openConnection();
            own.setRequestProperty("Cookie", "own=9");
            try (InputStream in = own.getInputStream())
            {
                assertEquals("own=9", new String(in.readAllBytes()));
            }
            // The same server reached by address: the cookies belong to host localhost, so none is
            // sent.
            assertEquals("none", get("http://127.0.0.1:" + server.getAddress().getPort() + "/app/page"));

            // After 1.1 s e has expired and is no longer sent, though it stays in the container
            // until purged.
            Thread.sleep(1100);
            assertEquals("a=1", get(local + "/app/page"));
            // true because something was removed; the three stored cookies drop to two, a and s.
            assertTrue(cookies.purgeExpiredCookies());
            assertEquals(2, cookies.size());
        }
        finally
        {
            HttpURLConnection.defaultSettings.setCookies(null);
            log.removeHandler(h);
            server.stop(0);
        }
    }

    @Test
    public void specRules() throws Exception
    {
        CookieSpecImpl spec = new CookieSpecImpl();
        // several cookies in one header; a comma inside an expires date does not separate
        Cookie[] c = spec.parse("www.ex.com", 80, "/a/b/page", false,
            "x=1; expires=Wed, 09-Jun-2100 10:18:14 GMT, y=\"q\"; Version=1; Domain=.ex.com; Path=/a");
        // x has no Path, so its path comes from the request path without its last segment:
        // "/a/b/page" gives "/a/b".
        assertEquals(2, c.length);
        assertEquals("/a/b", c[0].getPath());
        assertFalse(c[0].isExpired());
        // Passes without a CookieException because ".ex.com" matches the host and "/a" lies above
        // "/a/b/page".
        spec.verify("www.ex.com", 80, "/a/b/page", false, c[1]);
        // A Version=1 cookie is formatted with $Version first and its path and domain as quoted
        // $Path and $Domain attributes.
        assertEquals("$Version=1; y=\"q\"; $Path=\"/a\"; $Domain=\".ex.com\"", spec.formatCookies(new Cookie[] {c[1]}));

        // Paths match on whole segments: "/ab" starts with "/a" yet is refused.
        assertTrue(spec.pathMatch("/a/b", "/a") && spec.pathMatch("/a", "/a") && !spec.pathMatch("/ab", "/a"));
        // Domains match only on a label boundary, so "wwwex.com" is not within "ex.com".
        assertTrue(spec.domainMatch("www.ex.com", "ex.com") && !spec.domainMatch("wwwex.com", "ex.com"));
        try
        {
            // Origin path "/other" is not under "/a", so verify throws with the message checked
            // below.
            spec.verify("www.ex.com", 80, "/other", false, c[1]);
            fail();
        }
        catch (CookieException e)
        {
            assertEquals("Illegal path attribute \"/a\". Path of origin: \"/other\"", e.getMessage());
        }
        try
        {
            // An expires value that does not parse makes the whole parse fail rather than drop the
            // attribute.
            spec.parse("www.ex.com", 80, "/", false, "x=1; expires=someday");
            fail();
        }
        catch (CookieException e)
        {
            assertEquals("Unable to parse expiration date attribute: someday", e.getMessage());
        }

        // an equal cookie (name, domain, path) replaces the stored one; an expired one is dropped
        CookieContainer cc = new CookieContainer();
        cc.addCookie(c[0]);
        // Same name, domain and path as c[0], which took its domain from the request host, so it
        // replaces x=1 and toString shows only x=2.
        cc.addCookie(new Cookie("www.ex.com", "x", "2", "/a/b", null, false));
        assertEquals("[x=2]", cc.toString());
        // An expiry of Date(0) lies in the past, so adding it removes the stored equal cookie and
        // stores nothing.
        cc.addCookie(new Cookie("www.ex.com", "x", "3", "/a/b", new Date(0), false));
        assertTrue(cc.isEmpty());
    }
}
