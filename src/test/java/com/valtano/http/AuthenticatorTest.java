/*
 * Each test starts a local HttpServer whose one context records, for every request, the client
 * port and the chosen authorization header. It then asks an Answer whether to let the request
 * through, and otherwise replies with the given status and challenge header. Requests go through
 * the project's Handler and the static HttpURLConnection.defaultSettings. use() installs an
 * HttpUserAgent holding the credential there, so stop() must reset those settings after every
 * test. In the recorded list, the ports show whether several requests shared one pooled socket,
 * and the headers show what the client sent.
 */
package com.valtano.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;
import org.junit.After;
import org.junit.Test;

/**
 * Requests that answer 401 and 407 challenges, against servers of the test's
 * own on this machine.
 */
public class AuthenticatorTest
{
    /**
     * Set by start(), which every test calls first; stop() and url() read it.
     */
    private HttpServer server;
    // What each request sent: remote port and the authorization header
    private final List requests = new ArrayList();

    /**
     * authHeader and challengeHeader select either the server pair or the proxy pair of headers;
     * status is used only when the Answer returns a challenge, and every let-through request gets
     * 200 with "ok " plus the request URI as its body.
     */
    private void start(String authHeader, String challengeHeader, int status, Answer answer) throws IOException
    {
        // Port 0 lets the system pick a free port, which url() reads back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String auth = ex.getRequestHeaders().getFirst(authHeader);
            // A request without the header is recorded as the port followed by "null", because the
            // string concatenation turns the null into text.
            requests.add(ex.getRemoteAddress().getPort() + " " + auth);
            // The Answer may add headers of its own before the challenge is appended, as the NTLM
            // test does with a second WWW-Authenticate value.
            String challenge = answer.check(auth, ex);
            if (challenge != null)
                ex.getResponseHeaders().add(challengeHeader, challenge);
            byte[] out = (challenge == null ? "ok " + ex.getRequestURI() : "denied").getBytes();
            // The exact body length is sent ahead, so the client can read the response to its end
            // and keep the socket for the next request.
            ex.sendResponseHeaders(challenge == null ? 200 : status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    /**
     * Decides for each request whether it passes; the exchange is passed in so the decision can
     * also add response headers.
     */
    interface Answer
    {
        /** Returns the challenge to send, null if the request is let through. */
        String check(String auth, HttpExchange ex) throws IOException;
    }

    /**
     * The user agent, proxy host and proxy port are static defaults that the next test would
     * otherwise inherit.
     */
    @After
    public void stop()
    {
        HttpURLConnection.defaultSettings.setUserAgent(null);
        HttpURLConnection.defaultSettings.proxyHost = null;
        HttpURLConnection.defaultSettings.proxyPort = -1;
        server.stop(0);
    }

    private static java.net.HttpURLConnection open(String url) throws IOException
    {
        // The project's Handler as stream handler makes openConnection return the project's
        // connection class instead of the JDK's own.
        return (java.net.HttpURLConnection) new URL(null, url, new Handler()).openConnection();
    }

    /**
     * The credential fills exactly one of the two constructor slots, the first for server
     * challenges and the second for proxy challenges; the other slot stays null.
     */
    private static void use(String user, String password, String domain, boolean proxy)
    {
        UserCredential c = new UserCredential(user, password, domain);
        HttpURLConnection.defaultSettings.setUserAgent(new HttpUserAgent(proxy ? null : c, proxy ? c : null));
    }

    private String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String read(java.io.InputStream in) throws IOException
    {
        // try-with-resources on the existing variable closes the stream even when readAllBytes
        // throws.
        try (in) {
            return new String(in.readAllBytes());
        }
    }

    private static String basic(String s)
    {
        // The client must send this exact encoding of "user:password" for the server's string
        // comparison to succeed.
        return "Basic " + Base64.getEncoder().encodeToString(s.getBytes());
    }

    @Test
    public void basicRightCredentialSucceedsAndIsSentAheadWrongEndsIn401() throws IOException
    {
        // The realm holds a comma inside quotes, so the client must read the quoted parameter
        // whole and not split the challenge at that comma.
        start("Authorization", "WWW-Authenticate", 401,
            (auth, ex) -> basic("user:pw").equals(auth) ? null : "Basic realm=\"test, realm\"");
        use("user", "pw", null, false);
        java.net.HttpURLConnection c = open(url("/a"));
        assertEquals(200, c.getResponseCode());
        assertEquals("ok /a", read(c.getInputStream()));
        // The later request on the connection sends Basic without a challenge
        assertEquals("ok /b", read(open(url("/b")).getInputStream()));
        // Three requests in all: /a without a header and refused, /a again with the credential,
        // and /b once, already carrying it; a fourth would mean /b was challenged first.
        assertEquals(requests.toString(), 3, requests.size());
        // Entry 2 is the request for /b; checking only the end of the entry skips the port in
        // front.
        assertTrue((String) requests.get(2), ((String) requests.get(2)).endsWith(basic("user:pw")));

        requests.clear();
        // A new user agent replaces the credential for the requests that follow.
        use("user", "wrong", null, false);
        c = open(url("/c"));
        assertEquals(401, c.getResponseCode());
        assertEquals("denied", read(c.getErrorStream()));
        // The client gives up after a single 401 for /c and hands the error response to the caller
        // instead of repeating the request.
        assertEquals(requests.toString(), 1, requests.size());

        // No user agent: the 401 stands
        HttpURLConnection.defaultSettings.setUserAgent(null);
        assertEquals(401, open(url("/d")).getResponseCode());
    }

    static byte[] hmacMd5(byte[] key, byte[]... data) throws Exception
    {
        // Computes HMAC-MD5 under key over all data arrays in order; ntlm uses it once to derive
        // the v2 hash and once to compute the expected proof.
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        for (byte[] d : data)
            mac.update(d);
        return mac.doFinal();
    }

    static int le(byte[] b, int off)
    {
        // Combines three bytes from off, lowest first; for example the bytes 48, 0, 0 give 48.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16;
    }

    static String utf16(byte[] m, int field) throws IOException
    {
        // field points at a length/offset pair in m: the two low bytes at field give the length of
        // the text, and the value at field + 4 gives where the UTF-16LE text starts.
        return new String(m, le(m, field + 4), le(m, field) & 0xffff, "UTF-16LE");
    }

    /** The server's side of NTLMv2: a type 2 message, then a check of the type 3 response. */
    static String ntlm(String auth, String password) throws Exception
    {
        // A fixed server challenge lets this side compute the same proof the client must send.
        byte[] challenge = { 1, 2, 3, 4, 5, 6, 7, 8 };
        // Sent in the type 2 message; the client has to return these bytes unchanged inside its
        // blob.
        byte[] target = { 2, 0, 4, 0, 'D', 0, 'M', 0, 0, 0, 0, 0 };
        // Without an NTLM header, a bare "NTLM" challenge starts the handshake.
        if (auth == null || !auth.startsWith("NTLM "))
            return "NTLM";
        byte[] m = Base64.getDecoder().decode(auth.substring(5));
        // Byte 8 holds the message type after the signature; 1 is the client's opening message,
        // and anything else is treated as the type 3 response.
        if (m[8] == 1) {
            // A 48-byte header with the target information appended right after it; byte 44
            // records that offset and byte 40 the length.
            byte[] t2 = new byte[48 + target.length];
            // Only seven bytes are copied, so the eighth byte of the signature stays 0.
            System.arraycopy("NTLMSSP".getBytes(), 0, t2, 0, 7);
            t2[8] = 2;
            t2[20] = 1; // Unicode
            t2[21] = 2; // NTLM
            t2[22] = (byte) 0x80; // target information
            System.arraycopy(challenge, 0, t2, 24, 8);
            t2[40] = (byte) target.length;
            t2[44] = 48;
            System.arraycopy(target, 0, t2, 48, target.length);
            return "NTLM " + Base64.getEncoder().encodeToString(t2);
        }
        // The NT response is found through the length at 20 and the offset at 24. Its first 16
        // bytes are the client's proof, and the rest is the blob it built.
        byte[] nt = Arrays.copyOfRange(m, le(m, 24), le(m, 24) + (le(m, 20) & 0xffff));
        byte[] blob = Arrays.copyOfRange(nt, 16, nt.length);
        byte[] pw = password.getBytes("UTF-16LE");
        MD4Digest md4 = new MD4Digest();
        byte[] ntHash = new byte[16];
        md4.update(pw, 0, pw.length);
        md4.doFinal(ntHash, 0);
        // The key input is the user name from the pair at 36, upper-cased, followed by the domain
        // from the pair at 28 as sent, all in UTF-16LE; "user" and "DOMAIN" give "USERDOMAIN".
        byte[] v2Hash = hmacMd5(ntHash, (utf16(m, 36).toUpperCase() + utf16(m, 28)).getBytes("UTF-16LE"));
        // Three conditions must all hold. The proof must match. The client must have sent "user"
        // and "DOMAIN", so the "Domain" given to use() has to arrive upper-cased. The blob must
        // also carry the target bytes unchanged from byte 28. Any failure returns "NTLM" again,
        // which makes a 401.
        boolean ok = Arrays.equals(hmacMd5(v2Hash, challenge, blob), Arrays.copyOf(nt, 16))
            && utf16(m, 36).equals("user") && utf16(m, 28).equals("DOMAIN")
            && Arrays.equals(target, Arrays.copyOfRange(blob, 28, 28 + target.length));
        return ok ? null : "NTLM";
    }

    @Test
    public void ntlmHandshakeOverOneConnection() throws IOException
    {
        start("Authorization", "WWW-Authenticate", 401, (auth, ex) -> {
            try {
                // On the first bare request a Negotiate challenge is added ahead of the NTLM one,
                // so the client must choose NTLM among several challenges.
                if (auth == null)
                    ex.getResponseHeaders().add("WWW-Authenticate", "Negotiate");
                return ntlm(auth, "SecREt01");
            } catch (Exception e) {
                // check may only throw IOException, so digest errors are wrapped.
                throw new IOException(e);
            }
        });
        use("user", "SecREt01", "Domain", false);
        java.net.HttpURLConnection c = open(url("/n"));
        assertEquals(200, c.getResponseCode());
        assertEquals("ok /n", read(c.getInputStream()));
        // Three requests: the bare one, the type 1 message and the type 3 message.
        assertEquals(3, requests.size());
        // The handshake authenticates a socket, so all three requests must come from the same
        // client port.
        String port = ((String) requests.get(0)).split(" ")[0];
        for (int i = 0; i < 3; i++)
            assertTrue(requests.toString(), ((String) requests.get(i)).startsWith(port + " "));

        // A wrong password: the type 3 message is refused and the 401 stands;
        // the pooled connection, bound to the other credential, is not used
        requests.clear();
        use("user", "wrong", "Domain", false);
        assertEquals(401, open(url("/w")).getResponseCode());
        // The full handshake runs again, all three requests on a fresh socket.
        assertEquals(3, requests.size());
        assertFalse(((String) requests.get(0)).startsWith(port + " "));
    }

    @Test
    public void proxyChallengeIsAnsweredWithProxyAuthorization() throws IOException
    {
        start("Proxy-Authorization", "Proxy-Authenticate", 407,
            (auth, ex) -> basic("puser:ppw").equals(auth) ? null : "Basic realm=\"proxy\"");
        HttpURLConnection.defaultSettings.setProxyHost("127.0.0.1");
        HttpURLConnection.defaultSettings.setProxyPort(server.getAddress().getPort());
        use("puser", "ppw", null, true);
        java.net.HttpURLConnection c = open("http://127.0.0.1:1/via");
        assertEquals(200, c.getResponseCode());
        assertEquals("ok http://127.0.0.1:1/via", read(c.getInputStream()));
        // Two requests: the first without a header and answered with 407, the second carrying
        // Proxy-Authorization.
        assertEquals(2, requests.size());
    }
}
