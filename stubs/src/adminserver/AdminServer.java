package adminserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's admin server, which is not reachable here. It serves the data of a place
 * (the JSON read by AppDataResponse) for {@code GET <any path>?id=N} from data/places/N.json, and
 * the image host {@code http://images.guides.example/admin/images/KIND/NAME} from
 * data/images/KIND/NAME. Image requests may come as absolute URIs, as an HTTP proxy receives them.
 * The data directory is stubs/admin below the working directory, or the system property
 * {@code admin.data}. Start: {@code java -cp CLASSES adminserver.AdminServer PORT}.
 */
public class AdminServer {
    private static final String IMAGES_PATH = "/admin/images/";
    private static final String UNKNOWN_PLACE =
            "{\"errors\":[{\"error\":\"url\",\"reason\":\"-3\",\"message\":\"C\u00f3digo no v\u00e1lido\"}]}";

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;

    private AdminServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "admin-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes any free port.
     */
    public static AdminServer start(int port) throws IOException {
        return new AdminServer(port, new File(System.getProperty("admin.data", "stubs/admin")));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The value for the app's admin.url setting.
     */
    public String adminUrl() {
        return "http://127.0.0.1:" + getPort() + "/web";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // getPath() is the path of both "/x" and "http://host/x" request targets
            String path = exchange.getRequestURI().getPath();
            if (path != null && path.startsWith(IMAGES_PATH)) {
                serveImage(exchange, path.substring(IMAGES_PATH.length()));
            } else {
                servePlace(exchange, queryParameter(exchange.getRequestURI().getRawQuery(), "id"));
            }
        } finally {
            exchange.close();
        }
    }

    private void servePlace(HttpExchange exchange, String id) throws IOException {
        File file = id != null && id.matches("[0-9]{1,18}") ? new File(dataDir, "places/" + Long.parseLong(id) + ".json") : null;
        byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath())
                : UNKNOWN_PLACE.getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        // KIND/NAME.png only, so a name never leads out of the images directory
        File file = name.matches("(clientes|categorias|articulos)/[A-Za-z0-9_-]+\\.png")
                ? new File(dataDir, "images/" + name) : null;
        if (file != null && file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryParameter(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        AdminServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Admin server: " + server.adminUrl() + " (data " + server.dataDir.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }
}
