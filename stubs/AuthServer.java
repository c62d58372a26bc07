// Stand-in for a web server that demands authentication, as an IIS or Apache server would.
// GET/POST /basic/... demands Basic, /ntlm/... the NTLM handshake: a bare "NTLM" challenge, the
// type 2 message (random challenge, target information) answering the client's type 1 on the
// same connection, then the check of the NTLMv2 response of the client's type 3 against the
// password. Anything refused gets 401 with the challenge again; a success gets 200 with the
// user name in the body. Other paths get 404.
// Start: java stubs/AuthServer.java PORT [USER PASSWORD]   (listens on 127.0.0.1; the
// defaults are user / SecREt01)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthServer
{
    private static String user = "user";
    private static String password = "SecREt01";

    /** The type 2 challenge sent on each connection, by client address */
    private static final Map<String, byte[]> challenges = new HashMap<>();

    private static final byte[] TARGET = { 2, 0, 8, 0, 'T', 0, 'E', 0, 'S', 0, 'T', 0, 0, 0, 0, 0 };

    public static void main(String[] args) throws IOException
    {
        if (args.length >= 3) {
            user = args[1];
            password = args[2];
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", AuthServer::handle);
        server.start();
        System.out.println("AuthServer on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static void handle(HttpExchange ex) throws IOException
    {
        ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String who = null, challenge = null;
        int status = 401;
        try {
            if (path.startsWith("/basic")) {
                String expected = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
                if (("Basic " + expected).equals(auth))
                    who = user;
                challenge = "Basic realm=\"AuthServer\"";
            } else if (path.startsWith("/ntlm")) {
                challenge = "NTLM";
                if (auth != null && auth.startsWith("NTLM ")) {
                    byte[] m = Base64.getDecoder().decode(auth.substring(5));
                    if (m[8] == 1)
                        challenge = "NTLM " + Base64.getEncoder().encodeToString(type2(ex));
                    else if (m[8] == 3)
                        who = checkType3(m, challenges.remove(ex.getRemoteAddress().toString()));
                }
            } else
                status = 404;
        } catch (Exception e) {
            System.out.println("bad authorization " + auth + ": " + e);
        }
        System.out.println(ex.getRequestMethod() + " " + path + " from " + ex.getRemoteAddress()
            + (auth == null ? "" : " with " + auth.split(" ")[0]) + (who != null ? ": accepted " + who : ""));
        byte[] out;
        if (who != null) {
            status = 200;
            out = ("hello " + who + "\n").getBytes();
        } else {
            if (status == 401)
                ex.getResponseHeaders().add("WWW-Authenticate", challenge);
            out = (status + "\n").getBytes();
        }
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] type2(HttpExchange ex)
    {
        byte[] nonce = new byte[8];
        new SecureRandom().nextBytes(nonce);
        challenges.put(ex.getRemoteAddress().toString(), nonce);
        byte[] t2 = new byte[48 + TARGET.length];
        System.arraycopy("NTLMSSP".getBytes(), 0, t2, 0, 7);
        t2[8] = 2;
        t2[20] = 1; // Unicode
        t2[21] = 2; // NTLM
        t2[22] = (byte) 0x80; // target information
        System.arraycopy(nonce, 0, t2, 24, 8);
        t2[40] = (byte) TARGET.length;
        t2[42] = (byte) TARGET.length;
        t2[44] = 48;
        System.arraycopy(TARGET, 0, t2, 48, TARGET.length);
        return t2;
    }

    private static int le16(byte[] b, int off)
    {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static String field(byte[] m, int at, boolean unicode)
    {
        int len = le16(m, at), off = le16(m, at + 4);
        return new String(m, off, len, unicode ? StandardCharsets.UTF_16LE : StandardCharsets.US_ASCII);
    }

    /** Returns the user if the NTLMv2 response of the type 3 message is right for the challenge. */
    private static String checkType3(byte[] m, byte[] nonce) throws Exception
    {
        boolean unicode = (m[60] & 1) != 0;
        String name = field(m, 36, unicode), domain = field(m, 28, unicode);
        byte[] nt = Arrays.copyOfRange(m, le16(m, 24), le16(m, 24) + le16(m, 20));
        if (nonce == null || nt.length <= 24 || !name.equalsIgnoreCase(user))
            return null;
        byte[] blob = Arrays.copyOfRange(nt, 16, nt.length);
        byte[] v2Hash = hmacMd5(md4(password.getBytes(StandardCharsets.UTF_16LE)),
            (name.toUpperCase() + domain).getBytes(StandardCharsets.UTF_16LE));
        return Arrays.equals(hmacMd5(v2Hash, nonce, blob), Arrays.copyOf(nt, 16)) ? domain + "\\" + name : null;
    }

    private static byte[] hmacMd5(byte[] key, byte[]... data) throws Exception
    {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        for (byte[] d : data)
            mac.update(d);
        return mac.doFinal();
    }

    /** MD4 (RFC 1320), which the JDK does not offer. */
    private static byte[] md4(byte[] in)
    {
        int n = (in.length + 8) / 64 * 64 + 64;
        byte[] m = Arrays.copyOf(in, n);
        m[in.length] = (byte) 0x80;
        for (int i = 0; i < 8; i++)
            m[n - 8 + i] = (byte) ((long) in.length * 8 >>> 8 * i);
        int[] h = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
        int[] x = new int[16];
        int[][] order = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 },
            { 0, 4, 8, 12, 1, 5, 9, 13, 2, 6, 10, 14, 3, 7, 11, 15 },
            { 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15 } };
        int[][] shift = { { 3, 7, 11, 19 }, { 3, 5, 9, 13 }, { 3, 9, 11, 15 } };
        int[] add = { 0, 0x5a827999, 0x6ed9eba1 };
        for (int off = 0; off < n; off += 64) {
            for (int i = 0; i < 16; i++)
                x[i] = (m[off + 4 * i] & 0xff) | (m[off + 4 * i + 1] & 0xff) << 8
                    | (m[off + 4 * i + 2] & 0xff) << 16 | (m[off + 4 * i + 3] & 0xff) << 24;
            int a = h[0], b = h[1], c = h[2], d = h[3];
            for (int r = 0; r < 3; r++) {
                for (int i = 0; i < 16; i++) {
                    int f = r == 0 ? (b & c) | (~b & d) : r == 1 ? (b & c) | (b & d) | (c & d) : b ^ c ^ d;
                    int t = Integer.rotateLeft(a + f + x[order[r][i]] + add[r], shift[r][i % 4]);
                    a = d;
                    d = c;
                    c = b;
                    b = t;
                }
            }
            h[0] += a;
            h[1] += b;
            h[2] += c;
            h[3] += d;
        }
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++)
            out[i] = (byte) (h[i / 4] >>> 8 * (i % 4));
        return out;
    }
}
