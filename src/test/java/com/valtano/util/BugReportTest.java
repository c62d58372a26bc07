/*
 * Tests BugReport against a local HTTP server that starts before each test on a free loopback port
 * and stops after it. The server's handler stores the decoded query of each request in query and
 * answers with the body in answer and the status in status. Each test sets those fields first,
 * then checks both what was sent and what reportMessage or reportException made of the answer.
 * JUnit makes a new instance for each test, so query starts null and status starts at 200 every
 * time.
 */
package com.valtano.util;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class BugReportTest
{
    HttpServer server;
    String url;
    String query;
    int status = 200;
    String answer;

    @Before
    public void start() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back below to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/scout", exchange -> {
            // The whole raw query is decoded at once, so the expected strings show the delimiters
            // inside values as plain characters.
            query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/scout";
    }

    @After
    public void stop()
    {
        server.stop(0);
    }

    /**
     * A fixed throw site in this file, so the report's description names a source line here.
     */
    static void thrower()
    {
        throw new IllegalStateException("broken");
    }

    @Test
    public void reportMessageSendsTheFieldsAndReturnsTheServersText() throws Exception
    {
        answer = "<html><body>\n<Success>Opened case 7</Success>\n</body></html>";
        assertEquals("Opened case 7", BugReport.reportMessage(url, "joe", "Demo", "Misc", "joe@example.com", true,
            "thanks", "Save & load: 100% = bad", "more"));
        // The parameters must come in this fixed order, and true is sent as ForceNewBug=1.
        assertEquals("Description=Save & load: 100% = bad&Email=joe@example.com&ScoutUserName=joe"
            + "&ScoutProject=Demo&ScoutArea=Misc&ForceNewBug=1&Extra=more", query);

        // an empty success text gives the default message
        answer = "<success></success>";
        assertEquals("thanks", BugReport.reportMessage(url, "joe", "Demo", "Misc", null, false, "thanks", "d", null));
        // Besides Success, the lowercase tag is accepted, and false is sent as ForceNewBug=0.
        assertTrue(query, query.contains("&ForceNewBug=0&"));
    }

    @Test
    public void reportExceptionDescribesWhereItWasThrown() throws Exception
    {
        answer = "<Success>ok</Success>";
        try
        {
            thrower();
        }
        catch (IllegalStateException e)
        {
            assertEquals("ok", BugReport.reportException(url, "joe", "Demo", "Misc", null, false, null, e, "1.2"));
        }
        // The description is the message, then the file and line of the throwing frame, then the
        // version. Extra carries the stack trace, starting with the exception's toString.
        assertTrue(query, query.startsWith("Description=broken at BugReportTest.java:"));
        assertTrue(query, query.contains(" version 1.2&"));
        assertTrue(query, query.contains("&Extra=java.lang.IllegalStateException: broken\n\tat com.valtano.util."));
    }

    @Test
    public void errorAnswerStatusAndNoServerAreFogBugzExceptions() throws Exception
    {
        answer = "<html><Error>Missing required field ScoutArea</Error></html>";
        // An Error element in a 200 answer becomes the exception's message, with 200 as its code.
        assertFogBugzException("Missing required field ScoutArea", 200, url);
        status = 500;
        assertFogBugzException("The FogBugz server answered with an HTTP error", 500, url);
        // Binding a socket and then closing it gives a port where nothing listens, so the
        // connection fails and the exception carries code 0.
        ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        String nobody = "http://127.0.0.1:" + s.getLocalPort() + "/scout";
        s.close();
        assertFogBugzException("Cannot submit the bug report", 0, nobody);
    }

    void assertFogBugzException(String message, int code, String url)
    {
        try
        {
            BugReport.reportMessage(url, "joe", "Demo", "Misc", null, false, null, "d", null);
            fail();
        }
        catch (FogBugzException e)
        {
            assertEquals(message, e.getMessage());
            assertEquals(code, e.getHttpResponseCode());
        }
    }

    @Test
    public void argumentChecksGiveTheirMessages() throws Exception
    {
        // Each row blanks exactly one required field. The columns are URL, user, project, area,
        // description and the expected message.
        String[][] cases = {
            { "", "u", "p", "a", "d", "FogBugz URL must not be empty" },
            { url, "", "p", "a", "d", "User name must not be empty" },
            { url, "u", "", "a", "d", "Project must not be empty" },
            { url, "u", "p", "", "d", "Area must not be empty" },
            { url, "u", "p", "a", "", "Description must not be empty" },
        };
        for (int i = 0; i < cases.length; i++)
        {
            String[] c = cases[i];
            try
            {
                BugReport.reportMessage(c[0], c[1], c[2], c[3], null, false, null, c[4], null);
                fail(c[5]);
            }
            catch (IllegalArgumentException e)
            {
                assertEquals(c[5], e.getMessage());
            }
        }
        try
        {
            BugReport.reportException(url, "u", "p", "a", null, false, null, null, null);
            fail();
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("Exception must not be null", e.getMessage());
        }
        // No request reached the server, so the argument checks all run before anything is sent.
        assertNull(query);
    }
}
