package stubs.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.Purchase.PurchaseState;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Google Play store behind the billing client, which can't be had here: its
 * catalogue (catalogue.json: in-app and subscription products with their prices) and its ledger of
 * the purchases it issued. It sells nothing: the purchase flow never pays, so the ledger starts and
 * stays empty. Only test code (in this package, under src/test) records a paid purchase.
 */
public final class PlayStore {
    private static final List<JSONObject> ledger = new ArrayList<>();
    private static JSONArray catalogue;

    /** Test code only: the next N acknowledge or consume calls find the service unavailable. */
    static int unavailableConfirmations;

    private PlayStore() {
    }

    /** The catalogue's product of this id, or null. */
    public static synchronized JSONObject product(String productId) {
        for (int i = 0; i < catalogue().length(); i++) {
            JSONObject product = catalogue().optJSONObject(i);
            if (product.optString("productId").equals(productId)) return product;
        }
        return null;
    }

    /** The purchases of this product type (inapp or subs) the user owns. */
    public static synchronized List<JSONObject> owned(String productType) {
        List<JSONObject> owned = new ArrayList<>();
        for (JSONObject purchase : ledger) {
            if (purchase.optString("productType").equals(productType)) owned.add(purchase);
        }
        return owned;
    }

    /** The order id of the purchase the store issued under this token for this product, or null. */
    public static synchronized String orderId(String purchaseToken, String productId) {
        JSONObject purchase = find(purchaseToken);
        return purchase != null && purchase.optJSONArray("productIds").optString(0).equals(productId) ? purchase.optString("orderId") : null;
    }

    /** Acknowledges a purchase the store issued: a response code of BillingResponseCode. */
    public static synchronized int acknowledge(String purchaseToken) {
        JSONObject purchase = find(purchaseToken);
        if (purchase == null) return BillingResponseCode.ITEM_NOT_OWNED;
        if (unavailableConfirmations > 0) {
            unavailableConfirmations--;
            return BillingResponseCode.SERVICE_UNAVAILABLE;
        }
        put(purchase, "acknowledged", true);
        return BillingResponseCode.OK;
    }

    /** Consumes an in-app purchase the store issued: the user no longer owns it. */
    public static synchronized int consume(String purchaseToken) {
        JSONObject purchase = find(purchaseToken);
        if (purchase == null || !purchase.optString("productType").equals(ProductType.INAPP)) return BillingResponseCode.ITEM_NOT_OWNED;
        if (unavailableConfirmations > 0) {
            unavailableConfirmations--;
            return BillingResponseCode.SERVICE_UNAVAILABLE;
        }
        ledger.remove(purchase);
        return BillingResponseCode.OK;
    }

    /** Test code only: records a paid, not yet acknowledged purchase of a catalogue product. */
    static synchronized JSONObject recordPaidPurchase(String productId) {
        JSONObject product = product(productId);
        if (product == null) throw new IllegalArgumentException("not in the catalogue: " + productId);
        JSONObject purchase = new JSONObject();
        put(purchase, "orderId", "GPA." + UUID.randomUUID());
        put(purchase, "productIds", new JSONArray().put(productId));
        put(purchase, "productType", product.optString("type"));
        put(purchase, "purchaseTime", System.currentTimeMillis());
        put(purchase, "purchaseState", PurchaseState.PURCHASED);
        put(purchase, "purchaseToken", UUID.randomUUID().toString());
        put(purchase, "acknowledged", false);
        ledger.add(purchase);
        return purchase;
    }

    private static JSONObject find(String purchaseToken) {
        for (JSONObject purchase : ledger) {
            if (purchase.optString("purchaseToken").equals(purchaseToken)) return purchase;
        }
        return null;
    }

    private static JSONArray catalogue() {
        if (catalogue == null) {
            try (InputStream stream = PlayStore.class.getResourceAsStream("catalogue.json")) {
                catalogue = new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("products");
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return catalogue;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
