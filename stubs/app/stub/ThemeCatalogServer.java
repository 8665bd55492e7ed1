package app.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the online sound theme catalog that the app reads at a fixed host (the default of
 * the catalog URL setting). Tests start it on this machine and point the app at it with the
 * setting ClientPrefs.WEB_SERVICES_URL (system property "web_services_url"). It serves
 * GET /soundthemes/catalog.json, {"themes":[{id, name, author, description, version,
 * downloadUrl}]}, listing the themes published to it, and each theme's download,
 * GET /soundthemes/&lt;id&gt;.zip: a ZIP of its sounds, one file per sound event.
 */
public final class ThemeCatalogServer {
    private final HttpServer server;
    private final Gson gson = new Gson();
    /** id -> catalog entry */
    private final Map<String, Map<String, String>> themes = new LinkedHashMap<>();
    /** id -> ZIP of the theme's sounds */
    private final Map<String, byte[]> packages = new LinkedHashMap<>();

    public ThemeCatalogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/soundthemes/", this::handle);
        server.start();
    }

    /** The base URL to give the setting, e.g. "http://127.0.0.1:41234". */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Lists a theme (or a new version of it) with its sounds, by file name such as "intercept.wav". */
    public synchronized void publish(String id, String name, String author, String description, String version,
                                     Map<String, byte[]> sounds) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, byte[]> sound : sounds.entrySet()) {
                out.putNextEntry(new ZipEntry(sound.getKey()));
                out.write(sound.getValue());
                out.closeEntry();
            }
        }
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("id", id);
        entry.put("name", name);
        entry.put("author", author);
        entry.put("description", description);
        entry.put("version", version);
        entry.put("downloadUrl", baseUrl() + "/soundthemes/" + id + ".zip");
        themes.put(id, entry);
        packages.put(id, zip.toByteArray());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            boolean get = "GET".equals(exchange.getRequestMethod());
            if (get && path.equals("/soundthemes/catalog.json")) {
                Map<String, List<Map<String, String>>> catalog = new LinkedHashMap<>();
                catalog.put("themes", new ArrayList<>(themes.values()));
                body = gson.toJson(catalog).getBytes(StandardCharsets.UTF_8);
            } else if (get && path.endsWith(".zip")) {
                body = packages.get(path.substring("/soundthemes/".length(), path.length() - 4));
                type = "application/zip";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
