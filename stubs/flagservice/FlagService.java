// Stand-in for the feature-flags service: a JDK HttpServer on loopback. GET /flags serves the flags
// it holds; POST /first-time-events records the event; while unavailable, both answer 503.
package flagservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlagService {

    public volatile String flags = "{}";
    public volatile boolean unavailable;
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

    public FlagService() throws IOException {
        server.createContext("/flags", exchange -> answer(exchange, "{\"flags\":" + flags + "}"));
        server.createContext("/first-time-events", exchange -> {
            String event = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            if (!unavailable) {
                events.add(event);
            }
            answer(exchange, "{}");
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange, String body) throws IOException {
        exchange.sendResponseHeaders(unavailable ? 503 : 200, body.length());
        exchange.getResponseBody().write(body.getBytes("UTF-8"));
        exchange.close();
    }
}
