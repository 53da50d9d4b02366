// Stand-in for the flags service: GET serves flags, POST records an event; 503 while unavailable.
package flagservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlagService {

    public volatile String flags = "{}";
    public volatile boolean unavailable;
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);

    public FlagService() throws IOException {
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            boolean post = exchange.getRequestMethod().equals("POST");
            if (post && !unavailable) {
                events.add(body);
            }
            byte[] answer = (post ? "{}" : flags).getBytes("UTF-8");
            exchange.sendResponseHeaders(unavailable ? 503 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }
}
