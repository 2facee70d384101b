package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the game's pre-download server. GET /predownload/list?token=T answers the file list put
 * for T (a JSON array of {pkg, md5, url, size}), 503 with Retry-After while T is told to wait, 403 for a token
 * it doesn't know; GET /predownload/file/NAME answers the bytes put for NAME, 404 for none.
 */
public final class PreDownloadBackend implements HttpHandler {
    private static final Map<String, String> LISTS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> WAITS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/predownload/", new PreDownloadBackend());
    }

    public static void putList(String token, String json) {
        LISTS.put(token, json);
    }

    public static void putWait(String token, int retryAfterSeconds) {
        WAITS.put(token, retryAfterSeconds);
    }

    public static void putFile(String name, byte[] data) {
        FILES.put(name, data);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String token = query != null && query.startsWith("token=") ? URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8) : "";
        byte[] body = null;
        if (path.equals("/predownload/list") && WAITS.containsKey(token)) {
            exchange.getResponseHeaders().add("Retry-After", String.valueOf(WAITS.get(token)));
            exchange.sendResponseHeaders(503, -1);
        } else if (path.equals("/predownload/list")) {
            body = LISTS.containsKey(token) ? LISTS.get(token).getBytes(StandardCharsets.UTF_8) : null;
            exchange.sendResponseHeaders(body != null ? 200 : 403, body != null ? body.length : -1);
        } else {
            body = FILES.get(path.substring(path.lastIndexOf('/') + 1));
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
        }
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
