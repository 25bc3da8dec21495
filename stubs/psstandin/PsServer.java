// Stand-in for the PS server, the app's backend, which no registry serves: a small HTTP server
// on this machine that answers InitializeApp, CreateSession and GwpCreateSession and serves the
// asset-sync files, computing its answers from its folder (settings.json, files/www/...).
package psstandin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PsServer {

    /** settings.json; a test may change the fields while the server runs. */
    public static class Settings {
        public volatile String serverVersion;
        public volatile String appstoreUpdate;
        public volatile String mandatory;
        public volatile String appDownloadUrl;
        public volatile String inappUpdate;
        public volatile int retryCount;
        public volatile int timeLapse;
        public volatile List<String> thirdPartyLibraries = new ArrayList<>();
        public volatile String dataCenter;
        public volatile String evUrl;
    }

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .disableHtmlEscaping().create();

    private final HttpServer server;
    private final Path files;
    private final Settings settings;
    private final List<String[]> requests = new CopyOnWriteArrayList<>();

    private PsServer(HttpServer server, Path folder) throws IOException {
        this.server = server;
        this.files = folder.resolve("files").toAbsolutePath().normalize();
        this.settings = GSON.fromJson(Files.readString(folder.resolve("settings.json")), Settings.class);
    }

    public static PsServer start(int port, Path folder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PsServer ps = new PsServer(http, folder);
        http.createContext("/ps/", ps::handle);
        http.start();
        return ps;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Settings settings() {
        return settings;
    }

    /** Requests received so far, each {method, path, body}. */
    public List<String[]> requests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new String[]{method, path, body});
        System.out.println("PS stand-in: " + method + " " + path);
        if (path.equals("/ps/InitializeApp")) {
            send(exchange, 200, "application/json", GSON.toJson(initializeApp()).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/ps/CreateSession") || path.equals("/ps/GwpCreateSession")) {
            String id = (path.endsWith("GwpCreateSession") ? "gwp-" : "") + UUID.randomUUID();
            Map<String, Object> security = map("session", map("id", id,
                    "encryptedSessionId", Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8))),
                    "dataCenter", settings.dataCenter);
            send(exchange, 200, "application/json",
                    GSON.toJson(map("security", security, "ev_url", settings.evUrl)).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/ps/files/")) {
            Path file = files.resolve(path.substring("/ps/files/".length())).normalize();
            if (file.startsWith(files) && Files.isRegularFile(file)) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> initializeApp() throws IOException {
        Path www = files.resolve("www");
        List<String> fileList = new ArrayList<>();
        if (Files.isDirectory(www)) {
            try (Stream<Path> walk = Files.walk(www)) {
                for (Path p : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    String relative = www.relativize(p).toString().replace('\\', '/');
                    fileList.add("http://localhost:" + port() + "/ps/files/www/" + relative);
                }
            }
        }
        List<Map<String, Object>> libraries = new ArrayList<>();
        for (String name : settings.thirdPartyLibraries) {
            libraries.add(map("name", name));
        }
        return map("application", map("server_version", settings.serverVersion, "inapp_update", settings.inappUpdate),
                "mobile_assets", map("app_download_url", settings.appDownloadUrl),
                "sync_service_manifest", map("appstore_update", settings.appstoreUpdate,
                        "mandatory", settings.mandatory, "retry_count", settings.retryCount,
                        "time_lapse", settings.timeLapse, "file_list", fileList),
                "third_party_library_list", map("third_party_library", libraries));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Args: [port (8765)] [folder (stubs/psstandin/data)]; serves until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/psstandin/data");
        PsServer ps = start(port, folder);
        System.out.println("PS stand-in serving " + folder.toAbsolutePath() + " at http://localhost:" + ps.port() + "/ps");
        Thread.currentThread().join();
    }
}
