package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for SayKit's backend, which can't be had here: a small HTTP server on a loopback port.
 * The SDK reaches it when the game passes {"backend_url": url()} as environmentParams; each path
 * starts with the host the SDK asked for (/service.example/...).
 * <ul>
 * <li>POST /service.example/config: the config it ships (config.json), stamped with the server's
 * time and the hash of its content, with the device's segment (0..9) taken from its device id;</li>
 * <li>POST /service.example/events: keeps the events of the batch (events()), each with the batch's
 * edid when it has one;</li>
 * <li>POST /app.example/localization/&lt;appId&gt;: the strings of the app (LocalizationBackend);</li>
 * <li>the support page, the catalogue page and the live server: SupportBackend.</li>
 * <li>POST /service.example/verify: validates a purchase (PurchaseBackend).</li>
 * <li>the web shop, SayPay's payments and the offerwall: WebShopBackend.</li>
 * <li>the ads backend of SayPromo, and the config's parts of an app that ships its own: SayPromoBackend.</li>
 * </ul>
 */
public final class LocalBackend implements AutoCloseable {
    private final HttpServer server;
    private final List<JsonObject> events = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private static final Map<String, Integer> runtimeValues = new ConcurrentHashMap<>();

    private LocalBackend(HttpServer server) {
        this.server = server;
    }

    public static LocalBackend start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        LocalBackend backend = new LocalBackend(server);
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The environmentParams that point the SDK at this server. */
    public String environmentParams() {
        JsonObject params = new JsonObject();
        params.addProperty("backend_url", url());
        return params.toString();
    }

    /** Every event the SDK has sent, in order. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** The path of every request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** From now on the config's runtime has this value under name (such as gdpr_applicable, which asks for consent). */
    public static void setRuntime(String name, int value) {
        runtimeValues.put(name, value);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(path);
        }
        try {
            switch (path) {
                case "/service.example/config":
                    respond(exchange, 200, config(JsonParser.parseString(body).getAsJsonObject()).toString());
                    break;
                case "/service.example/events":
                    keepEvents(JsonParser.parseString(body).getAsJsonObject());
                    respond(exchange, 200, "{}");
                    break;
                case "/service.example/support":
                case "/service.example/catalogue":
                case "/service.example/live/request":
                    SupportBackend.handle(exchange, path, body);
                    break;
                case "/service.example/verify":
                    respond(exchange, 200, PurchaseBackend.verify(JsonParser.parseString(body).getAsJsonObject()).toString());
                    break;
                default:
                    if (path.startsWith(LocalizationBackend.PATH)) LocalizationBackend.handle(exchange, body);
                    else if (WebShopBackend.PATHS.contains(path)) WebShopBackend.handle(exchange, path, body);
                    else if (path.contains("ads-backend.example/")) SayPromoBackend.handle(exchange, path);
                    else respond(exchange, 404, "{}");
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, "{}");
        }
    }

    private JsonObject config(JsonObject request) throws IOException {
        String text = new String(resource("config.json"), StandardCharsets.UTF_8);
        JsonObject config = JsonParser.parseString(text).getAsJsonObject();
        JsonObject runtime = config.getAsJsonObject("runtime");
        runtime.addProperty("timestamp", System.currentTimeMillis() / 1000);
        runtime.addProperty("hash", md5(text));
        String deviceId = request.has("device_id") ? request.get("device_id").getAsString() : "";
        runtime.addProperty("segment", Math.floorMod(deviceId.hashCode(), 10));
        runtimeValues.forEach(runtime::addProperty);
        SayPromoBackend.addAppParts(request, config);
        return config;
    }

    private synchronized void keepEvents(JsonObject batch) {
        JsonArray batchEvents = batch.getAsJsonArray("events");
        for (JsonElement event : batchEvents) {
            if (batch.has("edid")) event.getAsJsonObject().add("edid", batch.get("edid"));
            events.add(event.getAsJsonObject());
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        respond(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sent as they are: no Content-Encoding, so gzipped bytes reach the SDK gzipped. */
    static void respond(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    /** A file the backend ships, next to config.json; null where it ships none. */
    static byte[] resource(String name) throws IOException {
        try (InputStream stream = LocalBackend.class.getResourceAsStream(name)) {
            return stream == null ? null : stream.readAllBytes();
        }
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data);
        }
        return bytes.toByteArray();
    }
}
