// Stands in for the game's resource update server (https://update.example/update/), which
// com.brimemex.updatemanager.UpdateManager asks for the newest package version and downloads it from.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the packages a test or the example publishes: GET /update/version?platform=&hd= answers
 * the newest version as text, GET /update/package?platform=&hd=&version= answers that version's
 * zip; anything else gets 404. Published packages are kept as files under target/update-server,
 * so every class loader of the test JVM sees the same ones.
 */
public final class UpdateServer implements HttpHandler {
    public static final String PATH = "/update/";
    private static final File DIR = new File("target", "update-server");

    /** Mounts the update server on the shared stand-in server. */
    public static void install(HttpServer server) {
        server.createContext(PATH, new UpdateServer());
    }

    /** Makes zip the newest package for this platform id and HD flag. */
    public static synchronized void publish(int platformId, boolean hd, int version, byte[] zip) throws IOException {
        String key = platformId + "-" + (hd ? 1 : 0);
        DIR.mkdirs();
        Files.write(new File(DIR, key + "-" + version + ".zip").toPath(), zip);
        Files.write(new File(DIR, key + ".version").toPath(), String.valueOf(version).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        String key = query.get("platform") + "-" + query.get("hd");
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        File file = null;
        if (name.equals("version"))
            file = new File(DIR, key + ".version");
        else if (name.equals("package") && query.get("version") != null && query.get("version").matches("\\d+"))
            file = new File(DIR, key + "-" + query.get("version") + ".zip");
        byte[] body;
        synchronized (UpdateServer.class) {
            body = file != null && key.matches("\\d+-[01]") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
