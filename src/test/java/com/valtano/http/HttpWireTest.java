/*
 * Tests run against a ServerSocket fed by a daemon thread. The thread reads each request head,
 * then writes a canned response byte for byte and closes the socket. Control over those exact
 * bytes lets the tests produce chunk extensions, bodies that run until the connection closes,
 * dropped connections, truncated bodies, silence and malformed status lines. The accepted counter,
 * shared between that thread and the test, shows how many connections the client opened. Static
 * settings, such as reconnectDelay, the callback and the idle timeout, are changed and always
 * restored in finally blocks.
 */
package com.valtano.http;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

/**
 * Requests against a raw socket server that sends exactly the given bytes.
 */
public class HttpWireTest
{
    private ServerSocket server;
    /**
     * Connections accepted so far: serve()'s thread increments it, and tests read it after the
     * response has arrived.
     */
    private int accepted;

    @After
    public void stop() throws IOException
    {
        server.close();
    }

    /**
     * Answers the n-th connection with the n-th response (the last repeats)
     * after reading the request head; null drops the connection, "" keeps it
     * silent for a while. The connection is closed after the response.
     */
    private java.net.HttpURLConnection serve(final String... responses) throws IOException
    {
        // The field is also set so stop() closes the latest server; a test that calls serve()
        // twice closes the first one itself.
        final ServerSocket ss = server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    // With serve(null, ok), connection 0 is dropped, and connection 1 and every
                    // later one get ok.
                    String r = responses[Math.min(accepted++, responses.length - 1)];
                    InputStream in = s.getInputStream();
                    // Reads up to the first run of four CR/LF bytes, the blank line after the
                    // request head; any other byte resets n, and a request body is left unread.
                    for (int c, n = 0; n < 4 && (c = in.read()) != -1;)
                        n = (c == '\r' || c == '\n') ? n + 1 : 0;
                    if (r == null) {
                        s.close();
                        continue;
                    }
                    // "" waits 2 s and then writes nothing, well beyond the 300 read timeout used
                    // below.
                    if (r.isEmpty())
                        Thread.sleep(2000);
                    s.getOutputStream().write(r.getBytes("ISO-8859-1"));
                    // Closing after each response ends a body that has no length, and forces a new
                    // connection for every request.
                    s.close();
                }
            } catch (Exception e) {
            }
        });
        // As a daemon the thread cannot keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        URL url = new URL(null, "http://127.0.0.1:" + server.getLocalPort() + "/", new com.valtano.http.Handler());
        return (java.net.HttpURLConnection) url.openConnection();
    }

    private static String read(InputStream in) throws IOException
    {
        return new String(in.readAllBytes(), "ISO-8859-1");
    }

    @Test
    public void chunkedBody() throws IOException
    {
        java.net.HttpURLConnection c = serve("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
            + "5\r\nhello\r\n6; ext=1\r\n world\r\n0\r\n\r\n");
        // The hex sizes 5 and 6 give "hello" and " world"; the "; ext=1" extension after a size is
        // skipped.
        assertEquals("hello world", read(c.getInputStream()));

        // skipping keeps to the chunks
        c = (java.net.HttpURLConnection) c.getURL().openConnection();
        InputStream in = c.getInputStream();
        // Skipping 7 crosses the chunk boundary: 5 bytes of "hello" and 2 of " world", leaving
        // "orld".
        assertEquals(7, in.skip(7));
        assertEquals("orld", read(in));
    }

    @Test
    public void bodyEndsWithTheConnection() throws IOException
    {
        // HTTP/1.0 without a length: the body runs until the server closes the socket.
        java.net.HttpURLConnection c = serve("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\nuntil the end");
        assertEquals("text/plain", c.getContentType());
        assertEquals("until the end", read(c.getInputStream()));
        // Closed here so the second serve() can replace the field; stop() closes only the last
        // server.
        server.close();

        c = serve("HTTP/1.0 404 Not Found\r\nContent-Length: 4\r\n\r\ngone");
        assertEquals(404, c.getResponseCode());
        assertEquals("gone", read(c.getErrorStream()));
    }

    @Test
    public void droppedConnectionIsRetried() throws IOException
    {
        // The first connection closes after the request head without an answer; the client resends
        // on a new one, so two were accepted.
        java.net.HttpURLConnection c = serve(null, "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok");
        assertEquals("ok", read(c.getInputStream()));
        assertEquals(2, accepted);
    }

    @Test(timeout = 5000)
    public void droppedConnectionIsSentAgainInTheBackground() throws Exception
    {
        final java.util.concurrent.BlockingQueue<String> events = new java.util.concurrent.LinkedBlockingQueue<>();
        // The same drop in background mode: a PUT whose body comes from the callback must be
        // written again on the new connection.
        HttpURLConnection.defaultSettings.setCallback(HttpClientTest.recordingCallback(events));
        try {
            java.net.HttpURLConnection c = serve(null, "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok");
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.connect();
            String event = events.take();
            assertTrue(event, event.endsWith(" 200 ok"));
            assertEquals(2, accepted);
        } finally {
            HttpURLConnection.defaultSettings.setCallback(null);
        }
    }

    @Test
    public void truncatedBodyIsAnError() throws IOException
    {
        // Ten bytes are announced, only four arrive, and then the socket closes.
        java.net.HttpURLConnection c = serve("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabcd");
        try {
            read(c.getInputStream());
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Premature end of the response body: expected 10 bytes"));
        }
    }

    @Test
    public void reconnectDelayIsWaitedBeforeConnecting() throws IOException
    {
        // A nonzero static delay must still let the request through; it is put back to 0 in
        // finally so later tests are not slowed.
        HttpConnection.reconnectDelay = 10;
        try {
            assertEquals("ok", read(serve("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok").getInputStream()));
        } finally {
            HttpConnection.reconnectDelay = 0;
        }
    }

    @Test(timeout = 5000)
    public void connectTimeout() throws IOException
    {
        // a server that accepts nothing, with its backlog full
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        SocketAddress address = server.getLocalSocketAddress();
        // The two sockets opened here fill the backlog of 1 before the client tries to connect.
        for (int i = 0; i < 2; i++)
            new Socket().connect(address, 300);
        URL url = new URL(null, "http://127.0.0.1:" + server.getLocalPort() + "/", new com.valtano.http.Handler());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection();
        c.setConnectTimeout(300);
        try {
            c.getResponseCode();
            fail();
        } catch (HttpTimeoutException e) {
        }
    }

    @Test(timeout = 5000)
    public void readTimeout() throws IOException
    {
        // The server stays silent, so the 300 read timeout expires before any status line.
        java.net.HttpURLConnection c = serve("");
        c.setReadTimeout(300);
        try {
            c.getResponseCode();
            fail();
        } catch (HttpTimeoutException e) {
        }
        // A later call gives the same error, not an empty response
        try {
            c.getInputStream();
            fail();
        } catch (HttpTimeoutException e) {
        }
    }

    @Test
    public void parserErrors() throws IOException
    {
        // Each row pairs a raw response with the expected start of the error message.
        String[][] cases = {
            { "HTTP/1.1 abc OK\r\n\r\n", "Invalid status code: " },
            { "HTTP/1.7 200 OK\r\n\r\n", "Unsupported HTTP version in the status line" },
            { "HTTP/1.1 200 OK\r\nContent-Length: many\r\n\r\n", "Invalid Content-Length: many" },
            { "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nzz\r\n", "Bad chunk size: zz" },
        };
        for (int i = 0; i < cases.length; i++) {
            java.net.HttpURLConnection c = serve(cases[i][0]);
            try {
                c.getResponseCode();
                fail(cases[i][0]);
            } catch (IOException e) {
                assertTrue(i + ": " + e.getMessage(), e.getMessage().startsWith(cases[i][1]));
            }
            // Each case gets its own server, closed at the end of the loop body so the next
            // serve() binds a new one.
            server.close();
        }
    }

    @Test(timeout = 5000)
    public void idleConnectionIsClosedByTheReaper() throws Exception
    {
        // The idle timeout after which the reaper closes a pooled socket; it is saved here and
        // restored in finally.
        int timeout = HttpURLConnection.defaultSettings.timeout;
        HttpURLConnection.defaultSettings.timeout = 200;
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        try {
            URL url = new URL(null, "http://127.0.0.1:" + server.getLocalPort() + "/", new com.valtano.http.Handler());
            final java.net.URLConnection c = url.openConnection();
            final String[] body = new String[1];
            // The client runs on its own thread because the test thread plays the server on the
            // same socket.
            Thread client = new Thread(() -> {
                try {
                    InputStream in = c.getInputStream();
                    body[0] = read(in);
                    in.close();
                } catch (IOException e) {
                }
            });
            client.start();
            Socket s = server.accept();
            s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
            client.join(2000);
            assertEquals("ok", body[0]);
            // Measured from when the body has been read and the connection went back to the pool.
            long released = System.currentTimeMillis();
            InputStream in = s.getInputStream();
            while (in.read() != -1)
                ; // the request, then the end when the reaper closes the socket
            // With a timeout of 200 the socket must stay open at least 150 after release; the
            // margin absorbs timing jitter.
            assertTrue(System.currentTimeMillis() - released >= 150);
        } finally {
            HttpURLConnection.defaultSettings.timeout = timeout;
        }
    }
}
