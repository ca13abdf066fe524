package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Base of the stand-in servers: an HTTP server on 127.0.0.1 (a free port) to which HostRouting sends
 * the service's host. A body that is not the expected JSON answers 400, any other failure 500.
 */
abstract class StandInServer implements HttpHandler {

    StandInServer(String host) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, host);
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            HostRouting.route(host, server.getAddress().getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers one request: the status and body it sends. */
    abstract void serve(HttpExchange exchange, String path, byte[] body) throws Exception;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            serve(exchange, exchange.getRequestURI().getPath(), in.readAllBytes());
        } catch (JSONException e) {
            send(exchange, 400, String.valueOf(e));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
