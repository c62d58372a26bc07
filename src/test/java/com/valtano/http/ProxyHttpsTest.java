/*
 * Exercises the HTTP client's proxy, no-proxy and https handling against in-process JDK servers.
 * Each test gets a fresh Proxy from startProxy and, where needed, points the shared default
 * settings at it through useProxy. It then reads Proxy.lines to see which requests went through
 * the proxy. reset undoes every setting change and closes the proxy socket, which ends the proxy's
 * accept loop. Requests go through get, which builds each URL with the handler from
 * UrlHandlerFactory, so that handler opens the connection rather than the default one for the
 * protocol. The https test installs a socket factory that trusts two generated self-signed
 * certificates, so a failure there shows a host name check rather than an untrusted issuer.
 */
package com.valtano.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Requests through a forwarding / CONNECT proxy of the test's own, the
 * no-proxy list, and https against JDK servers with self-signed certificates.
 */
public class ProxyHttpsTest
{
    /**
     * A static default, so a change made by one test carries into the next unless reset puts it
     * back.
     */
    private final HttpClientSettings settings = HttpURLConnection.defaultSettings;
    /**
     * Replaced before every test by startProxy, so each test starts with an empty lines list.
     */
    private Proxy proxy;

    /**
     * A proxy on 127.0.0.1: records the request line of each connection, then
     * forwards the request to the host of its absolute URL, or for CONNECT
     * answers 200 and tunnels the bytes.
     */
    static class Proxy extends Thread
    {
        /**
         * Port 0 lets the system choose a free port, which useProxy reads back. Binding to the
         * loopback address keeps the proxy local, and up to 50 waiting connections can queue.
         */
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        /**
         * Request lines in the order connections were read. It is a copy-on-write list because
         * serving threads add to it while the test thread reads it.
         */
        final List lines = new CopyOnWriteArrayList();

        Proxy() throws IOException
        {
            // A daemon, so a thread still blocked in accept cannot keep the JVM alive. The field
            // initialisers have already bound the socket by the time start runs.
            setDaemon(true);
            start();
        }

        public void run()
        {
            try
            {
                // Each connection gets its own thread, so an open tunnel never blocks the next
                // accept. The loop ends only when accept throws, which happens when reset closes
                // the socket.
                while (true)
                {
                    Socket c = server.accept();
                    new Thread(() -> serve(c)).start();
                }
            }
            catch (IOException e)
            {
                // closed
            }
        }

        private void serve(Socket c)
        {
            // Closes the client socket however serving ends, including the early return on a
            // truncated head.
            try (c)
            {
                InputStream in = c.getInputStream();
                String head = "";
                // Reads one byte at a time up to the blank line that ends the headers. This way no
                // byte of a following body or TLS handshake is consumed here and lost to the
                // copying below. Each byte becomes one char, matching the ISO-8859-1 used when the
                // head is written back.
                while (!head.endsWith("\r\n\r\n"))
                {
                    int b = in.read();
                    if (b < 0)
                        return;
                    head += (char) b;
                }
                // The first line is split on spaces. CONNECT gives the method and host:port, while
                // a forwarded request gives the method and absolute URL. Only these two parts are
                // recorded, which is the text the tests compare.
                String[] line = head.substring(0, head.indexOf('\r')).split(" ");
                lines.add(line[0] + " " + line[1]);
                boolean connect = line[0].equals("CONNECT");
                // Prefixing // makes URI read host:port as an authority, so getHost and getPort
                // work for both request forms.
                URI target = URI.create(connect ? "//" + line[1] : line[1]);
                // For CONNECT the client is told the tunnel is up and the head is dropped.
                // Otherwise the head is replayed to the target unchanged, absolute URL included.
                try (Socket t = new Socket(target.getHost(), target.getPort()))
                {
                    (connect ? c : t).getOutputStream().write(
                        (connect ? "HTTP/1.1 200 Connection established\r\n\r\n" : head).getBytes("ISO-8859-1"));
                    // Client-to-target bytes are copied on their own thread while this thread
                    // copies target-to-client. When the target side ends, both sockets close, and
                    // the other copy stops with an exception that is ignored.
                    new Thread(() -> {
                        try
                        {
                            in.transferTo(t.getOutputStream());
                        }
                        catch (IOException e)
                        {
                            // closed
                        }
                    }).start();
                    t.getInputStream().transferTo(c.getOutputStream());
                }
            }
            catch (IOException e)
            {
                // closed
            }
        }
    }

    @Before
    public void startProxy() throws IOException
    {
        proxy = new Proxy();
    }

    @After
    public void reset() throws IOException
    {
        // Puts back everything the tests change on the shared settings, including the socket
        // factory swapped by the https test.
        settings.setProxyHost(null);
        settings.setProxyPort(-1);
        settings.setNoProxyHosts(null);
        settings.socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // Closing the socket makes accept throw, which ends the proxy thread started for this
        // test.
        proxy.server.close();
    }

    private void useProxy()
    {
        settings.setProxyHost("127.0.0.1");
        // The port comes from the proxy's bound socket, because it was chosen by the system.
        settings.setProxyPort(proxy.server.getLocalPort());
    }

    private static String get(String url) throws IOException
    {
        // the handler that the factory gives for the URL's protocol
        URL u = new URL(null, url, new UrlHandlerFactory().createURLStreamHandler(url.substring(0, url.indexOf(':'))));
        // The replies of these servers are ASCII, so decoding with the platform charset gives the
        // exact text compared.
        try (InputStream in = u.openConnection().getInputStream())
        {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void proxyAndNoProxyHosts() throws Exception
    {
        // The reply echoes the path, so each assertion shows which request reached the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] out = ("hello " + ex.getRequestURI().getPath()).getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        try
        {
            useProxy();
            assertEquals("hello /p", get("http://localhost:" + port + "/p"));
            // One request so far, sent to the proxy with an absolute URL, as a forwarding proxy
            // needs.
            assertEquals("[GET http://localhost:" + port + "/p]", proxy.lines.toString());

            // named, and matched by a wildcard: direct
            settings.setNoProxyHosts("other.host, LOCALHOST");
            // The entry matches despite its different case and the space after the comma, so this
            // request goes direct.
            assertEquals("hello /q", get("http://localhost:" + port + "/q"));
            settings.setNoProxyHosts("other.host,127.0.*");
            assertEquals("hello /r", get("http://127.0.0.1:" + port + "/r"));
            // Still one line: both requests since bypassed the proxy yet got the right reply.
            assertEquals(1, proxy.lines.size());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void badNoProxyPattern()
    {
        try
        {
            // The list is checked when it is set. An entry that is not a valid regular expression
            // makes the setter throw, and the message names the whole list and the bad entry.
            settings.setNoProxyHosts("ok.host,bad[host");
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("Invalid no-proxy hosts 'ok.host,bad[host': pattern 'bad[host' is not a valid regular "
                + "expression: Syntax error: Unterminated character class", e.getMessage());
        }
    }

    /**
     * Makes a PKCS12 key store holding a self-signed certificate for the name.
     */
    private static KeyStore keyStore(String name) throws Exception
    {
        // Only a free name is wanted. Deleting the empty file lets keytool create a new store at
        // that path.
        File file = File.createTempFile("cert", ".p12");
        file.delete();
        try
        {
            // keytool from the running JDK makes an EC key pair with a self-signed certificate for
            // the given name under alias k, valid for two days.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "k", "-keyalg", "EC", "-dname", "CN=" + name, "-validity", "2", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", "secret").redirectErrorStream(true).start();
            // Output and errors are merged, so keytool's text becomes the failure message if it
            // exits non-zero.
            assertEquals(new String(p.getInputStream().readAllBytes()), 0, p.waitFor());
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file))
            {
                ks.load(in, "secret".toCharArray());
            }
            return ks;
        }
        finally
        {
            // The loaded store lives in memory, so the file is removed even when loading
            // succeeded.
            file.delete();
        }
    }

    private static HttpsServer httpsServer(KeyStore ks) throws Exception
    {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Key managers only: the server presents its certificate, and no trust managers of its own
        // are given.
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", ex -> {
            byte[] out = "secret page".getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void httpsDirectThroughTunnelAndWrongName() throws Exception
    {
        KeyStore local = keyStore("localhost");
        KeyStore other = keyStore("otherhost");
        // both certificates are trusted; only the one for localhost has its name
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty store, which must happen before entries can be
        // added.
        trust.load(null, null);
        trust.setCertificateEntry("local", local.getCertificate("k"));
        trust.setCertificateEntry("other", other.getCertificate("k"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        // Client sockets now trust exactly these two certificates. A failure below therefore comes
        // from a name check, not from an unknown issuer.
        settings.socketFactory = ctx.getSocketFactory();

        HttpsServer good = httpsServer(local);
        HttpsServer bad = httpsServer(other);
        try
        {
            String url = "https://localhost:" + good.getAddress().getPort() + "/";
            // Direct first: no proxy host is set yet.
            assertEquals("secret page", get(url));
            useProxy();
            assertEquals("secret page", get(url + "tunneled"));
            // The https request reached the proxy only as a CONNECT to host and port. The path
            // travelled inside the TLS tunnel, so the proxy never saw it.
            assertEquals("[CONNECT localhost:" + good.getAddress().getPort() + "]", proxy.lines.toString());
            // Back to direct connections for the wrong-name checks.
            settings.setProxyHost(null);
            // The certificate is trusted but names another host, so the request must fail with
            // this message.
            try
            {
                get("https://localhost:" + bad.getAddress().getPort() + "/");
                fail();
            }
            catch (IOException e)
            {
                assertEquals("Host name does not match the name in the server certificate", e.getMessage());
            }
            // with no verifier at all
            HostnameVerifier verifier = settings.hostnameVerifier;
            // Even with the settings' verifier removed, the name check still rejects the
            // certificate.
            settings.hostnameVerifier = null;
            try
            {
                get("https://localhost:" + bad.getAddress().getPort() + "/other");
                fail();
            }
            catch (IOException e)
            {
                assertEquals("Host name does not match the name in the server certificate", e.getMessage());
            }
            finally
            {
                // Restored in finally, so a failed assertion cannot leave the shared settings
                // without their verifier.
                settings.hostnameVerifier = verifier;
            }
        }
        finally
        {
            good.stop(0);
            bad.stop(0);
        }
    }
}
