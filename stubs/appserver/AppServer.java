// Stand-in for the app's servers (config, country, default lists, storage, notifications and the
// POST endpoints), which can't be had here: a small file host on the JDK's HTTP server. A GET
// answers the file at that path under its data folder, or 404; in text files "${server}" reads as
// the server's own address. A POST is answered 200 and its path and body are kept in order.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppServer {
    private final HttpServer server;
    private final File dataDir;
    private final List<String> posts = Collections.synchronizedList(new ArrayList<>());

    private AppServer(File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.2 that serves dataDir. */
    public static AppServer start(File dataDir) throws IOException {
        return new AppServer(dataDir);
    }

    /** The address without a trailing slash, e.g. http://127.0.0.2:41234. */
    public String base() {
        return "http://127.0.0.2:" + server.getAddress().getPort();
    }

    /** What was posted so far, each as "path body", in the order it arrived. */
    public List<String> posts() {
        return new ArrayList<>(posts);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                posts.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply(exchange, 200, new byte[0]);
                return;
            }
            File file = new File(dataDir, path).getCanonicalFile();
            if (!file.toPath().startsWith(dataDir.toPath()) || !file.isFile()) {
                reply(exchange, 404, new byte[0]);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if (file.getName().matches(".*\\.(json|txt|html)")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${server}", base()).getBytes(StandardCharsets.UTF_8);
            }
            reply(exchange, 200, body);
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
