package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the game's servers (live backend, pre-download task list): one small HTTP server on
 * loopback. Each backend in this folder adds its paths in {@link #start(int)}. Tests start it on a free
 * port and point the code's server setting at {@link #baseUrl()}; {@code main} runs it on a given port.
 */
public final class LoopbackServer {
    private static HttpServer sServer;

    private LoopbackServer() {
    }

    /** Starts the server once, on the given port (0 = any free port); later calls keep the running one. */
    public static synchronized String start(int port) throws IOException {
        if (sServer == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            LiveBackend.register(server);
            PreDownloadBackend.register(server);
            server.start();
            sServer = server;
        }
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        return sServer == null ? null : "http://127.0.0.1:" + sServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
