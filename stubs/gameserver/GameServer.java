// Stand-in for the game server: answers POST /game/agreement with the addresses of the user
// agreement and privacy policy, and serves those two pages.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class GameServer {

    /** Starts serving on the port of host, such as "http://localhost:18080". */
    public static HttpServer start(String host) throws IOException {
        URI base = URI.create(host);
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/game/agreement", exchange -> {
            int status = "POST".equals(exchange.getRequestMethod()) ? 200 : 405;
            send(exchange, status, "application/json", "{\"ret\":1,\"data\":{\"user_agreement\":{"
                    + "\"agreement_url\":\"" + host + "/agreement.html\","
                    + "\"policy_url\":\"" + host + "/policy.html\"}}}");
        });
        server.createContext("/agreement.html", exchange ->
                send(exchange, 200, "text/html", "<html><body><h1>用户协议</h1></body></html>"));
        server.createContext("/policy.html", exchange ->
                send(exchange, 200, "text/html", "<html><body><h1>隐私政策</h1></body></html>"));
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
