// Stand-in for the game's server: prints each request; answers with the JSON file named after the action, or code 0.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class GameServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String action = exchange.getRequestURI().getPath().substring(1);
                System.out.println(action + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                Path file = Paths.get("stubs/server", action.replace('/', '_') + ".json");
                byte[] answer = Files.exists(file) ? Files.readAllBytes(file) : "{\"code\":0,\"msg\":\"ok\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        System.out.println("game server stand-in on 127.0.0.1:" + args[0]);
    }
}
