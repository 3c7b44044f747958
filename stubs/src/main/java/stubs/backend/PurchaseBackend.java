package stubs.backend;

import com.google.gson.JsonObject;
import stubs.billing.PlayStore;

/**
 * The backend's purchase validation (POST /service.example/verify), for LocalBackend: a Google Play
 * purchase is verified when the store (the stand-in stubs.billing.PlayStore) issued its token for
 * that product; any other is refused.
 */
final class PurchaseBackend {
    private PurchaseBackend() {
    }

    /** {product_id, purchase_token, ...} -> {"result": "verified", "order_id"} or {"result": "refused"}. */
    static JsonObject verify(JsonObject request) {
        String productId = request.get("product_id").getAsString();
        String token = request.get("purchase_token").getAsString();
        JsonObject answer = new JsonObject();
        String orderId = PlayStore.orderId(token, productId);
        if (orderId != null) {
            answer.addProperty("result", "verified");
            answer.addProperty("order_id", orderId);
        } else {
            answer.addProperty("result", "refused");
        }
        return answer;
    }
}
