/*
 * A fresh JDK HttpServer per test serves every path from one context. It records each request's
 * client port, and a line with method, Content-Length, Transfer-Encoding and body. Its answers
 * depend on the path: 404, redirect, Connection: close, echo, or a response without a length.
 * Requests go through the project's Handler, so the tests exercise the project's connection class.
 * Ports reveal whether sockets were reused, and the request lines show how bodies were framed.
 * Later tests cover the background callback mode, which recordingCallback also lends to
 * HttpWireTest, and the wire logger.
 */
package com.valtano.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Requests through the project's URL handler against a JDK HTTP server.
 */
public class HttpClientTest
{
    private HttpServer server;
    // Remote port of each request the server received, and the request bodies
    private final List ports = new ArrayList();
    /**
     * Entries look like "POST 14 null name=value…"; a header the request lacks appears as "null".
     */
    private final List requests = new ArrayList();

    @Before
    public void start() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ports.add(ex.getRemoteAddress().getPort());
            // The body is read before answering, even when the path does not echo it.
            byte[] in = ex.getRequestBody().readAllBytes();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Length") + " "
                + ex.getRequestHeaders().getFirst("Transfer-Encoding") + " " + new String(in, "ISO-8859-1"));
            String path = ex.getRequestURI().getPath();
            byte[] out = ("body of " + ex.getRequestURI()).getBytes();
            int status = 200;
            if (path.equals("/missing")) {
                status = 404;
                out = "no such page".getBytes();
            } else if (path.equals("/moved")) {
                status = 302;
                ex.getResponseHeaders().set("Location", "/target?x=1");
                out = "moved".getBytes();
            } else if (path.equals("/close"))
                ex.getResponseHeaders().set("Connection", "close");
            else if (path.equals("/echo"))
                out = in;
            // "/chunked" is sent without a length
            ex.sendResponseHeaders(status, path.equals("/chunked") ? 0 : ex.getRequestMethod().equals("HEAD") ? -1 : out.length);
            // A HEAD response must carry no body bytes after its headers.
            if (!ex.getRequestMethod().equals("HEAD"))
                ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop()
    {
        server.stop(0);
    }

    private java.net.HttpURLConnection open(String path) throws IOException
    {
        // The project's Handler makes openConnection return the project's HttpRequestConnection.
        URL url = new URL(null, "http://127.0.0.1:" + server.getAddress().getPort() + path, new com.valtano.http.Handler());
        return (java.net.HttpURLConnection) url.openConnection();
    }

    private static String read(InputStream in) throws IOException
    {
        try {
            // ISO-8859-1 maps each byte to one char, so bodies holding é compare byte for byte.
            return new String(in.readAllBytes(), "ISO-8859-1");
        } finally {
            in.close();
        }
    }

    @Test
    public void getWithLengthOrChunkedAndHead() throws IOException
    {
        java.net.HttpURLConnection c = open("/page?a=b");
        assertTrue(c instanceof HttpRequestConnection);
        assertEquals(200, c.getResponseCode());
        assertEquals("OK", c.getResponseMessage());
        // Header field 0 is the status line as received.
        assertEquals("HTTP/1.1 200 OK", c.getHeaderField(0));
        // "body of " is 8 bytes and "/page?a=b" is 9, giving 17; the lower-case name shows the
        // header lookup ignores case.
        assertEquals("17", c.getHeaderField("content-length"));
        assertEquals("body of /page?a=b", read(c.getInputStream()));

        c = open("/chunked");
        // The server sent no length, so the body is chunked and the client must decode it.
        assertEquals("chunked", c.getHeaderField("Transfer-Encoding"));
        assertEquals("body of /chunked", read(c.getInputStream()));

        c = open("/head");
        c.setRequestMethod("HEAD");
        assertEquals(200, c.getResponseCode());
        // A HEAD response ends at once even though there is no Content-Length.
        assertEquals(-1, c.getInputStream().read());
        // The third request overall: a HEAD with neither length nor body.
        assertEquals("HEAD null null ", requests.get(2));
    }

    @Test
    public void postBufferedFixedLengthAndChunked() throws IOException
    {
        // Fourteen bytes in ISO-8859-1: 11 for "name=value&", 1 for é and 2 for CR LF.
        String body = "name=value&\u00e9\r\n";
        java.net.HttpURLConnection c = open("/echo");
        // With no streaming mode the body is buffered, and the request is sent as a POST with
        // Content-Length 14 once the response is asked for.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("ISO-8859-1"));
        assertEquals(body, read(c.getInputStream()));
        assertEquals("POST 14 null " + body, requests.get(0));

        c = open("/echo");
        c.setDoOutput(true);
        // Streams the body instead of buffering it; writing more or fewer than the 14 bytes
        // declared would break the request.
        c.setFixedLengthStreamingMode(14);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("ISO-8859-1"));
        out.close();
        assertEquals(200, c.getResponseCode());
        assertEquals(body, read(c.getInputStream()));
        assertEquals("POST 14 null " + body, requests.get(1));

        c = open("/echo");
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        // A chunk length of 0 leaves the chunk size to the connection; the request goes out with
        // Transfer-Encoding: chunked and no Content-Length.
        c.setChunkedStreamingMode(0);
        out = c.getOutputStream();
        out.write("part one, ".getBytes());
        out.write("part two".getBytes());
        out.close();
        assertEquals("part one, part two", read(c.getInputStream()));
        assertEquals("PUT null chunked part one, part two", requests.get(2));

        // a body given to the connection itself, with no length set
        HttpRequestConnection r = (HttpRequestConnection) open("/echo");
        r.setRequestMethod("POST");
        // A body handed straight to the connection, without setDoOutput or a length; the method
        // must be set to POST first.
        r.setRequestBody("as bytes");
        assertEquals("as bytes", read(r.getInputStream()));
        r = (HttpRequestConnection) open("/echo");
        r.setRequestMethod("POST");
        r.setRequestBody(new java.io.ByteArrayInputStream("as a stream".getBytes()));
        assertEquals("as a stream", read(r.getInputStream()));
        // For the stream the client works out and sends Content-Length 11, the length of "as a
        // stream".
        assertEquals("POST 11 null as a stream", requests.get(4));
    }

    @Test(timeout = 5000)
    public void expectContinueAndDisconnectBeforeTheResponse() throws IOException
    {
        java.net.HttpURLConnection c = open("/echo");
        c.setDoOutput(true);
        // The client must cope with the server's interim answer to Expect and still deliver the
        // body and read the final echo.
        c.setRequestProperty("Expect", "100-continue");
        c.getOutputStream().write("data".getBytes());
        assertEquals("data", read(c.getInputStream()));

        // The connection of a request left unanswered is not used again
        c = open("/echo");
        c.setDoOutput(true);
        c.setChunkedStreamingMode(0);
        // The chunked body is finished, but the response is never read before disconnect().
        c.getOutputStream().write("abc".getBytes());
        c.getOutputStream().close();
        c.disconnect();
        // Were the old socket reused, the unread response to /echo would come before the answer to
        // /after.
        assertEquals("body of /after", read(open("/after").getInputStream()));
    }

    @Test
    public void notFoundHasErrorBodyAndStatusText() throws IOException
    {
        java.net.HttpURLConnection c = open("/missing");
        assertEquals(404, c.getResponseCode());
        assertEquals("Not Found", c.getResponseMessage());
        // The same reason phrase is also available from HttpStatus alone, without a connection.
        assertEquals("Not Found", HttpStatus.getStatusText(404));
        assertEquals("no such page", read(c.getErrorStream()));
        try {
            // As with the JDK connection, asking for the body of a 404 throws
            // FileNotFoundException.
            c.getInputStream();
            fail();
        } catch (FileNotFoundException e) {
        }
    }

    @Test
    public void redirectIsFollowedOnTheSameSocket() throws IOException
    {
        java.net.HttpURLConnection c = open("/moved");
        assertEquals(200, c.getResponseCode());
        assertEquals("body of /target?x=1", read(c.getInputStream()));
        // Two requests, /moved then /target, from one client port, so the redirect reuses the
        // socket.
        assertEquals(2, ports.size());
        assertEquals(ports.get(0), ports.get(1));

        c = open("/moved");
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        // With redirects off the 302 itself is returned, Location header included.
        assertEquals("/target?x=1", c.getHeaderField("Location"));

        // A streamed body can't be sent again to follow the redirect
        c = open("/moved");
        c.setDoOutput(true);
        c.setChunkedStreamingMode(0);
        // An empty chunked body; once streamed it cannot be replayed to the new location, so the
        // client raises HttpRetryException.
        c.getOutputStream().close();
        try {
            c.getResponseCode();
            fail();
        } catch (HttpRetryException e) {
            assertEquals(302, e.statusCode);
            assertEquals("Temporary Redirect", e.getMessage()); // the JDK server's reason phrase
            assertEquals("/target?x=1", e.location);
        }
    }

    @Test
    public void keepAliveUntilTheServerCloses() throws IOException
    {
        assertEquals("body of /one", read(open("/one").getInputStream()));
        assertEquals("body of /close", read(open("/close").getInputStream()));
        assertEquals("body of /three", read(open("/three").getInputStream()));
        assertEquals(ports.get(0), ports.get(1));
        // /close answers with Connection: close, so the client drops that socket after reading and
        // /three opens a new one.
        assertNotEquals(ports.get(1), ports.get(2));
    }

    /** Writes a fixed body; records each answer, with the thread that read it, or error. */
    static Callback recordingCallback(final BlockingQueue<String> events)
    {
        // writeRequest supplies the request body, readResponse gets a successful response on the
        // background thread, and error gets failures along with an error body stream, which may be
        // null.
        return new Callback() {
            public void writeRequest(HttpRequestConnection c, OutputStream out) throws IOException {
                out.write("written by the callback".getBytes());
                out.close();
            }
            public void readResponse(HttpRequestConnection c, InputStream in) throws IOException {
                // The thread name in front lets the test see which thread delivered the response.
                events.add(Thread.currentThread().getName() + " " + c.getResponseCode() + " " + read(in));
            }
            public void error(HttpRequestConnection c, InputStream in, Exception e) {
                try {
                    // In the 404 case e is null and the body is the error page, giving "error null
                    // no such page".
                    events.add("error " + e + " " + (in == null ? "" : read(in)));
                } catch (IOException x) {
                    events.add("error " + x);
                }
            }
        };
    }

    @Test(timeout = 10000)
    public void aRequestWithACallbackIsAnsweredInTheBackground() throws Exception
    {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        // With a callback in the default settings, connect() returns without waiting, and the
        // response reaches the callback on a thread named ConnectionDrainer-n.
        HttpURLConnection.defaultSettings.setCallback(recordingCallback(events));
        try {
            open("/page").connect();
            // take blocks until the background thread posts; the test timeout ends a hang.
            String event = events.take();
            assertTrue(event, event.matches("ConnectionDrainer-\\d+ 200 body of /page"));
            String drainer = event.substring(0, event.indexOf(' '));

            // the same drainer thread reads the next response
            java.net.HttpURLConnection post = open("/echo");
            post.setDoOutput(true);
            // The test writes no body itself; writeRequest does, and the request goes out chunked,
            // as requests.get(1) shows.
            post.connect();
            assertEquals(drainer + " 200 written by the callback", events.take());
            assertEquals("POST null chunked written by the callback", requests.get(1));

            open("/missing").connect();
            // A 404 goes to error rather than readResponse.
            assertEquals("error null no such page", events.take());
        } finally {
            HttpURLConnection.defaultSettings.setCallback(null);
        }
    }

    @Test
    public void wireLogShowsRequestAndResponse() throws IOException
    {
        final List lines = new ArrayList();
        // At FINE the wire logger shows each request and response line, with CR and LF written as
        // [CR][LF]; resetting the level to null in finally makes it inherit its parent's level
        // again.
        Logger wire = Logger.getLogger("com.valtano.http.wire");
        Handler h = new Handler() {
            public void publish(LogRecord r) { lines.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        wire.addHandler(h);
        wire.setLevel(Level.FINE);
        try {
            // A new host pool: 'localhost' instead of the address
            URL url = new URL(null, "http://localhost:" + server.getAddress().getPort() + "/w", new com.valtano.http.Handler());
            assertEquals("body of /w", read(url.openConnection().getInputStream()));
        } finally {
            wire.setLevel(null);
            wire.removeHandler(h);
        }
        String all = String.join("\n", lines);
        // ">>" marks bytes sent and "<<" bytes received.
        assertTrue(all, all.contains(">> GET /w HTTP/1.1[CR][LF]"));
        assertTrue(all, all.contains("<< HTTP/1.1 200 OK[CR][LF]"));
    }
}
