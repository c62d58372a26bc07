// Stand-in for the licence server that LicenseChecker.fetchLicenseFromServer asks
// for a licence. It reads the registration request and always refuses it: there
// is no real server to grant a licence.
// Start: java stubs/LicenseServer.java PORT   (listens on 127.0.0.1)
// Point the checker at it with -D<LicenseChecker.hostProperty>=127.0.0.1:PORT.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LicenseServer
{
    public static void main(String[] args) throws IOException
    {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LicenseServer::handle);
        server.start();
        System.out.println("LicenseServer listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException
    {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq),
                               URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String key = params.get("key");
        String host = params.get("host");
        // A request without a registration key is invalid; any key is refused.
        String status = (key == null || key.isEmpty() || host == null) ? "invalid" : "refused";
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                           + " key=" + key + " host=" + host + " -> " + status);

        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<license><status>"
                       + status + "</status></license>\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
