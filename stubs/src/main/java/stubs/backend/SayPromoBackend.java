package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The backend's part for SayPromo, the ads backend of cross-promotion ads (see LocalBackend):
 * <ul>
 * <li>GET /api.ads-backend.example/ad?place_id&amp;resource_id&amp;token: the ad of the place, with
 * a template and a creative package on the CDN and tracking URLs back here; a place whose id holds
 * "nofill" is not filled;</li>
 * <li>GET /cdn.ads-backend.example/template/&lt;id&gt;.gz: the template page (saypromo/template.html),
 * gzipped;</li>
 * <li>GET /cdn.ads-backend.example/creative/&lt;id&gt;.zip: the creative package, its files under
 * resources/ (saypromo/promo.css, icon.svg) beside a creative.json;</li>
 * <li>GET /api.ads-backend.example/t/&lt;kind&gt; and /debug: the tracking calls, kept in the
 * request list with the rest.</li>
 * </ul>
 * The config of an app may ship parts of its own (apps/&lt;app_key&gt;.json), such as ads settings
 * whose MAX ad units list the SayPromo network: those replace the shipped config's.
 */
final class SayPromoBackend {
    private static final String API = "https://api.ads-backend.example";
    private static final String CDN = "https://cdn.ads-backend.example";
    private static final AtomicInteger requests = new AtomicInteger();

    private SayPromoBackend() {}

    static void handle(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/api.ads-backend.example/ad")) {
            LocalBackend.respond(exchange, 200, "application/json", ad(SupportBackend.query(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/cdn.ads-backend.example/template/")) {
            LocalBackend.respond(exchange, 200, "application/octet-stream", LocalBackend.gzip(read("template.html")));
        } else if (path.startsWith("/cdn.ads-backend.example/creative/")) {
            LocalBackend.respond(exchange, 200, "application/zip", creative(path.substring(path.lastIndexOf('/') + 1).replace(".zip", "")));
        } else {
            LocalBackend.respond(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The config's parts of the app of the request, where it ships some. */
    static void addAppParts(JsonObject request, JsonObject config) throws IOException {
        String appKey = request.has("app_key") ? request.get("app_key").getAsString() : "";
        byte[] bytes = LocalBackend.resource("apps/" + appKey + ".json");
        if (bytes == null) return;
        JsonObject parts = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> part : parts.entrySet()) config.add(part.getKey(), part.getValue());
    }

    private static JsonObject ad(Map<String, String> query) throws IOException {
        String placeId = query.getOrDefault("place_id", "");
        String requestId = "req-" + requests.incrementAndGet();
        JsonObject ad = new JsonObject();
        ad.addProperty("requestId", requestId);
        ad.addProperty("filled", !placeId.contains("nofill"));
        if (placeId.contains("nofill")) return ad;
        String creativeId = "promo-" + placeId;
        String track = API + "/t/%s?request_id=" + requestId;
        ad.addProperty("creativeId", creativeId);
        ad.addProperty("isDebug", false);
        ad.addProperty("trackLoadUrl", String.format(track, "load"));
        ad.addProperty("trackImpressionUrl", String.format(track, "impression"));
        ad.addProperty("trackClickUrl", String.format(track, "click") + "&origin=__ORIGIN__");
        ad.addProperty("trackCloseUrl", String.format(track, "close"));
        ad.addProperty("trackErrorUrl", String.format(track, "error"));
        ad.addProperty("trackEventUrl", String.format(track, "event") + "&event=__EVENT__&extra=__EXTRA__&origin=__ORIGIN__");
        ad.addProperty("templateId", "fullscreen-1");
        ad.addProperty("templateUrl", CDN + "/template/fullscreen-1.gz");
        ad.addProperty("templateSize", LocalBackend.gzip(read("template.html")).length);
        ad.addProperty("templateSettings", "{\"layout\":\"fullscreen\"}");
        JsonObject creative = new JsonObject();
        creative.addProperty("title", "Block Puzzle");
        creative.addProperty("storeId", "com.example.puzzle");
        creative.addProperty("link", "https://play.google.com/store/apps/details?id=com.example.puzzle");
        creative.addProperty("place", placeId);
        ad.addProperty("creativeSettings", creative.toString());
        JsonObject resource = new JsonObject();
        resource.addProperty("type", "zip");
        resource.addProperty("url", CDN + "/creative/" + creativeId + ".zip");
        resource.addProperty("size", creative(creativeId).length);
        ad.add("resource", resource);
        ad.addProperty("cleanCache", false);
        return ad;
    }

    private static byte[] creative(String creativeId) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"promo.css", "icon.svg"}) {
                zip.putNextEntry(new ZipEntry("resources/" + name));
                zip.write(read(name));
            }
            zip.putNextEntry(new ZipEntry("creative.json"));
            zip.write(("{\"creativeId\":\"" + creativeId + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static byte[] read(String name) throws IOException {
        return LocalBackend.resource("saypromo/" + name);
    }
}
