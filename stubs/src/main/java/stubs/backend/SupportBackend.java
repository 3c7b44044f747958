package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend's part for the support page, the catalogue and the live server (see LocalBackend):
 * <ul>
 * <li>GET /service.example/support: the support page of the request in its query (request_id,
 * app_key, device_id, version, extra); its form calls Android.submitIssueListener();</li>
 * <li>GET /service.example/catalogue: the catalogue page, which takes window.trackShow(placement,
 * params), links to the store and closes through Android.close();</li>
 * <li>POST /service.example/live/request: answers each request of the batch it knows, "echo", with
 * what it was sent and the server's time; it leaves the others unanswered.</li>
 * </ul>
 */
final class SupportBackend {
    private SupportBackend() {}

    static void handle(HttpExchange exchange, String path, String body) throws IOException {
        switch (path) {
            case "/service.example/support":
                respond(exchange, "text/html", supportPage(query(exchange.getRequestURI().getRawQuery())));
                break;
            case "/service.example/catalogue":
                respond(exchange, "text/html", CATALOGUE_PAGE);
                break;
            default:
                respond(exchange, "application/json", live(JsonParser.parseString(body).getAsJsonObject()).toString());
        }
    }

    private static JsonObject live(JsonObject batch) {
        JsonArray responses = new JsonArray();
        for (JsonElement element : batch.getAsJsonArray("requests")) {
            JsonObject request = element.getAsJsonObject();
            String name = request.get("request").getAsString();
            if (!name.equals("echo")) continue;
            JsonObject answer = new JsonObject();
            answer.add("data", request.has("data") ? data(request.get("data").getAsString()) : null);
            answer.addProperty("server_time", System.currentTimeMillis() / 1000);
            JsonObject response = new JsonObject();
            response.addProperty("request", name);
            response.add("response", answer);
            responses.add(response);
        }
        JsonObject result = new JsonObject();
        result.add("responses", responses);
        return result;
    }

    /** The data of a request: JSON as sent, or the text when it is none. */
    private static JsonElement data(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (JsonSyntaxException e) {
            return new JsonPrimitive(text);
        }
    }

    private static String supportPage(Map<String, String> query) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Support</title></head><body>"
                + "<h1>Support</h1><p>Request " + html(query.get("request_id")) + " of " + html(query.get("app_key"))
                + " " + html(query.get("version")) + " (" + html(query.get("extra")) + ")</p>"
                + "<form onsubmit=\"Android.submitIssueListener(); return false;\">"
                + "<textarea name=\"issue\" placeholder=\"What happened?\"></textarea><button>Send</button></form>"
                + "</body></html>";
    }

    private static final String CATALOGUE_PAGE = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Catalogue</title>"
            + "<script>window.trackShow = function (placement, params) {"
            + " document.getElementById('placement').textContent = placement + ' ' + params; };</script></head>"
            + "<body style=\"background:#000;color:#fff\"><h1>Catalogue</h1><p id=\"placement\"></p>"
            + "<p><a href=\"market://details?id=pellevan.example\">Get the game</a></p>"
            + "<button onclick=\"Android.close()\">Close</button></body></html>";

    static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new LinkedHashMap<>();
        if (rawQuery == null) return values;
        for (String pair : rawQuery.split("&")) {
            int at = pair.indexOf('=');
            String name = at < 0 ? pair : pair.substring(0, at);
            String value = at < 0 ? "" : pair.substring(at + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void respond(HttpExchange exchange, String type, String body) throws IOException {
        LocalBackend.respond(exchange, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
