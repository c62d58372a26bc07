// Stand-in for a FogBugz server that takes the bug reports BugReport.submit sends.
// It reads the fields of the report from the query of a GET, keeps the cases in memory (a
// report lands on the case open for the same description, or on a new case when forced) and
// answers an HTML page in the success form that BugReport parses, or in the error form when
// a required field is missing or blank. Other paths get 404.
// Start: java stubs/FogBugzServer.java PORT   (listens on 127.0.0.1)
// Report to it with the URL http://127.0.0.1:PORT/scoutSubmit.asp

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FogBugzServer
{
    private static final String[] REQUIRED = { "ScoutUserName", "ScoutProject", "ScoutArea", "Description" };

    /** Open case number by project, area and description */
    private static final Map<String, Integer> openCases = new HashMap<>();

    /** Reports received by case number */
    private static final Map<Integer, Integer> occurrences = new HashMap<>();

    public static void main(String[] args) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/scoutSubmit.asp", FogBugzServer::submit);
        server.start();
        System.out.println("FogBugz stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/scoutSubmit.asp");
    }

    private static synchronized void submit(HttpExchange exchange) throws IOException
    {
        if (!"/scoutSubmit.asp".equals(exchange.getRequestURI().getPath()))
        {
            answer(exchange, 404, "Not Found");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
        {
            for (String pair : query.split("&"))
            {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        System.out.println("report " + fields);

        for (String name : REQUIRED)
        {
            String value = fields.get(name);
            if (value == null || value.trim().length() == 0)
            {
                answer(exchange, 200, "<Error>Missing required field " + name + "</Error>");
                return;
            }
        }

        String key = fields.get("ScoutProject") + "\n" + fields.get("ScoutArea") + "\n" + fields.get("Description");
        Integer number = openCases.get(key);
        String text;
        if (number == null || "1".equals(fields.get("ForceNewBug")))
        {
            // Case numbers count up from 1 and all cases live only in memory, so they restart with
            // every run, unlike the server imitated here, which keeps its cases across restarts.
            number = occurrences.size() + 1;
            openCases.put(key, number);
            occurrences.put(number, 1);
            text = "Opened case " + number + " in " + fields.get("ScoutProject") + "/" + fields.get("ScoutArea");
        }
        else
        {
            occurrences.put(number, occurrences.get(number) + 1);
            text = "Added to case " + number + " (" + occurrences.get(number) + " reports)";
        }
        answer(exchange, 200, "<Success>" + text + "</Success>");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = ("<html><body>\n" + body + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
