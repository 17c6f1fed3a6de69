package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's token server (Config.REGISTER_TOKEN_URL), which cannot be had here: it
 * stores each push token posted as the form field "token" and answers {"status":"ok"}, or 400
 * when the field is missing. It listens on 127.0.0.1.
 */
public class TokenServerStub {

    private final HttpServer server;
    private final List<String> tokens = new ArrayList<>();

    public TokenServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/register_token.php", exchange -> {
            String token;
            try (InputStream in = exchange.getRequestBody()) {
                token = NewsSiteStub.parse(new String(NewsSiteStub.readAll(in), StandardCharsets.UTF_8)).get("token");
            }
            if (token == null || token.isEmpty()) {
                NewsSiteStub.send(exchange, 400, "application/json", "{\"status\":\"error\",\"error\":\"token missing\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (tokens) {
                tokens.add(token);
            }
            NewsSiteStub.send(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<String> tokens() {
        synchronized (tokens) {
            return new ArrayList<>(tokens);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
