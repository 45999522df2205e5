// Stand-in for the app's API server (no real one is reachable from here), on loopback only.
// POST /feedback keeps the feedback and answers it with a new "id"; POST /update answers
// {"versionCode": latest} when the configured latest is newer than the request's versionCode,
// else 404. Run: java stubs/apiserver/ApiServer.java [port, default 8080] [latest, default 2]
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final Pattern VERSION = Pattern.compile("\"versionCode\"\\s*:\\s*(\\d+)");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int latest = args.length > 1 ? Integer.parseInt(args[1]) : 2;
        HttpServer server = start(port, latest);
        System.out.println("API stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1 (port 0: any free one). */
    public static HttpServer start(int port, final int latest) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final List<String> feedbacks = new ArrayList<>();
        server.createContext("/feedback", exchange -> {
            String body = read(exchange);
            String reply;
            synchronized (feedbacks) {
                feedbacks.add(body);
                String fields = body.substring(body.indexOf('{') + 1, body.lastIndexOf('}')).trim();
                reply = "{\"id\":" + feedbacks.size() + (fields.isEmpty() ? "" : "," + fields) + "}";
            }
            send(exchange, 200, reply);
        });
        server.createContext("/update", exchange -> {
            Matcher m = VERSION.matcher(read(exchange));
            if (m.find() && latest > Integer.parseInt(m.group(1))) {
                send(exchange, 200, "{\"versionCode\":" + latest + "}");
            } else {
                send(exchange, 404, "{\"error\":\"no newer version\"}");
            }
        });
        server.start();
        return server;
    }

    private static String read(HttpExchange exchange) {
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
