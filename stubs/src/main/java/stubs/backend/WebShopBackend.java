package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONObject;
import stubs.billing.PlayStore;

/**
 * The backend's web shop, SayPay payments and offerwall (see LocalBackend). SayPay stands in for a
 * payment service, which can't be had here: it takes no payment, so its ledger starts and stays
 * empty; only test code (in this package, under src/test) records a paid purchase.
 * <ul>
 * <li>POST /service.example/webshop/session: keeps a session of the request (CreateSessionRequest
 * and the game's products) and answers {"session_id", "url"} of its page;</li>
 * <li>GET /service.example/webshop?session=: the session's page: the products, with links back to
 * the app (saykit-&lt;app key&gt;://webshop?state=login|purchase&amp;session=);</li>
 * <li>GET /service.example/saypay/pay?attempt_id=&amp;product_id=&amp;product_type=&amp;device_id=:
 * keeps the attempt; its page answers through Android.onWebResponse(json);</li>
 * <li>POST /service.example/saypay/purchases {app_key, device_id}: {"result": true, "data": {"iaps":
 * [...]}}, the device's paid purchases that are not acknowledged;</li>
 * <li>POST /service.example/saypay/acknowledge {product_id, attempt_id, tx_id}: {"result": true} when
 * it lists that purchase, which it then no longer lists;</li>
 * <li>GET /service.example/offerwall?placement=&amp;no_ads=: the offerwall's page, with
 * window.request_id; an offer sends Android.postMessage({"type": "reward", ...}), its close
 * {"type": "close"}.</li>
 * </ul>
 */
final class WebShopBackend {
    static final Set<String> PATHS = Set.of("/service.example/webshop/session", "/service.example/webshop",
            "/service.example/saypay/pay", "/service.example/saypay/purchases", "/service.example/saypay/acknowledge",
            "/service.example/offerwall");

    private static final Map<String, JsonObject> sessions = new HashMap<>();
    private static final Map<String, Map<String, String>> attempts = new HashMap<>();
    private static final List<JsonObject> ledger = new ArrayList<>();

    private WebShopBackend() {}

    static synchronized void handle(HttpExchange exchange, String path, String body) throws IOException {
        Map<String, String> query = SupportBackend.query(exchange.getRequestURI().getRawQuery());
        switch (path) {
            case "/service.example/webshop/session":
                SupportBackend.respond(exchange, "application/json", session(JsonParser.parseString(body).getAsJsonObject()).toString());
                break;
            case "/service.example/webshop":
                SupportBackend.respond(exchange, "text/html", shopPage(query.get("session")));
                break;
            case "/service.example/saypay/pay":
                attempts.put(query.get("attempt_id"), query);
                SupportBackend.respond(exchange, "text/html", paymentPage(query.get("product_id")));
                break;
            case "/service.example/saypay/purchases":
                SupportBackend.respond(exchange, "application/json", purchases(JsonParser.parseString(body).getAsJsonObject()).toString());
                break;
            case "/service.example/saypay/acknowledge":
                SupportBackend.respond(exchange, "application/json", acknowledge(JsonParser.parseString(body).getAsJsonObject()).toString());
                break;
            default:
                SupportBackend.respond(exchange, "text/html", offerwallPage(query.get("placement")));
        }
    }

    /** Test code only: the attempt's payment is made; its purchase is listed for its device. */
    static synchronized JsonObject pay(String attemptId) {
        Map<String, String> attempt = attempts.get(attemptId);
        if (attempt == null) throw new IllegalArgumentException("no payment page was shown for " + attemptId);
        return record(attempt.get("device_id"), attempt.get("product_id"), attempt.get("product_type"), attemptId, "Payment");
    }

    /** Test code only: a purchase in the web shop's session. */
    static synchronized JsonObject buy(String sessionId, String productId, String productType) {
        JsonObject session = sessions.get(sessionId);
        if (session == null) throw new IllegalArgumentException("no session " + sessionId);
        return record(session.get("idfv").getAsString(), productId, productType, "webshop-" + sessionId, "WebShop");
    }

    private static JsonObject record(String deviceId, String productId, String productType, String attemptId, String store) {
        JSONObject product = PlayStore.product(productId);
        if (product == null) throw new IllegalArgumentException("not in the catalogue: " + productId);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("product_id", productId);
        purchase.addProperty("attempt_id", attemptId);
        purchase.addProperty("tx_id", "SP." + UUID.randomUUID());
        purchase.addProperty("store", store);
        purchase.addProperty("currency", product.optString("currency"));
        purchase.addProperty("price", product.optLong("price_micros") / 1_000_000f);
        purchase.addProperty("product_type", productType);
        purchase.addProperty("device_id", deviceId);
        ledger.add(purchase);
        return purchase;
    }

    private static JsonObject session(JsonObject request) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, request);
        JsonObject answer = new JsonObject();
        answer.addProperty("session_id", id);
        answer.addProperty("url", "https://service.example/webshop?session=" + id);
        return answer;
    }

    private static JsonObject purchases(JsonObject request) {
        String deviceId = request.get("device_id").getAsString();
        JsonArray listed = new JsonArray();
        for (JsonObject purchase : ledger) {
            if (purchase.get("device_id").getAsString().equals(deviceId)) listed.add(purchase);
        }
        JsonObject data = new JsonObject();
        data.add("iaps", listed);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject acknowledge(JsonObject request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", ledger.removeIf(purchase -> purchase.get("tx_id").equals(request.get("tx_id"))
                && purchase.get("product_id").equals(request.get("product_id"))
                && purchase.get("attempt_id").equals(request.get("attempt_id"))));
        return answer;
    }

    private static String shopPage(String sessionId) {
        JsonObject session = sessions.get(sessionId);
        if (session == null) return page("Shop", "<p>This session has ended.</p>");
        String back = "saykit-" + session.get("app_key").getAsString() + "://webshop?session=" + sessionId + "&amp;state=";
        StringBuilder products = new StringBuilder();
        JsonElement list = session.get("products");
        if (list != null && list.isJsonArray()) {
            for (JsonElement element : list.getAsJsonArray()) {
                JsonObject product = element.getAsJsonObject();
                products.append("<li>").append(SupportBackend.html(product.get("title").getAsString())).append(" <a href=\"").append(back)
                        .append("purchase&amp;product_id=").append(SupportBackend.html(product.get("productId").getAsString())).append("\">Buy</a></li>");
            }
        }
        return page("Shop", "<p><a href=\"" + back + "login\">Log in</a></p><ul>" + products + "</ul>");
    }

    private static String paymentPage(String productId) {
        return page("Payment", "<p>" + SupportBackend.html(productId) + "</p>"
                + button("Pay", "{result: 'success', productId: '" + SupportBackend.html(productId) + "'}")
                + button("Cancel", "{result: 'cancel'}"));
    }

    private static String offerwallPage(String placement) {
        return page("Offers", "<script>window.request_id = '" + UUID.randomUUID() + "';</script><p>" + SupportBackend.html(placement) + "</p>"
                + "<button onclick=\"Android.postMessage(JSON.stringify({type: 'reward', offer: 'daily_quiz', currency: 'gems', amount: 50}))\">"
                + "Daily quiz: 50 gems</button>"
                + "<button onclick=\"Android.postMessage(JSON.stringify({type: 'close'}))\">Close</button>");
    }

    private static String button(String text, String response) {
        return "<button onclick=\"Android.onWebResponse(JSON.stringify(" + response + "))\">" + text + "</button>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body>" + body + "</body></html>";
    }
}
