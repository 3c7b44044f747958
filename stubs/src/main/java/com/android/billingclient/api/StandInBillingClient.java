/*
 * Answers each call at once, never through the Play Store service: the listeners of the query,
 * acknowledge, consume and config calls run on the caller's thread before the call returns, and no
 * purchase screen is shown.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import stubs.billing.PlayStore;

/**
 * The client BillingClient.newBuilder builds here: each call is answered by the stand-in of the
 * store (stubs.billing.PlayStore). A purchase flow ends unpaid: the store sells nothing, so the
 * listener hears USER_CANCELED (or ITEM_ALREADY_OWNED for an in-app product the user owns).
 */
final class StandInBillingClient extends BillingClient {
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    StandInBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        // The real client reports setup later, once its service connects; here the listener runs
        // before startConnection returns, and the connection never drops by itself.
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            listener.onProductDetailsResponse(disconnected(), new ArrayList<>());
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            JSONObject json = PlayStore.product(product.productId);
            if (json != null && json.optString("type").equals(product.productType)) details.add(new ProductDetails(json));
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (JSONObject json : PlayStore.owned(params.productType)) purchases.add(new Purchase(json.toString(), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(ready ? result(PlayStore.acknowledge(params.purchaseToken), "") : disconnected());
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(ready ? result(PlayStore.consume(params.purchaseToken), "") : disconnected(), params.purchaseToken);
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        if (!ready) {
            listener.onBillingConfigResponse(disconnected(), null);
            return;
        }
        // The country comes from the device's default locale, where the real BillingConfig gives
        // the country of the user's Play account.
        listener.onBillingConfigResponse(result(BillingResponseCode.OK, ""), new BillingConfig(Locale.getDefault().getCountry()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        String productId = params.products.isEmpty() ? null : params.products.get(0).productDetails.getProductId();
        if (productId == null || PlayStore.product(productId) == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product");
        }
        boolean owned = PlayStore.owned(ProductType.INAPP).stream().anyMatch(p -> p.optJSONArray("productIds").optString(0).equals(productId));
        BillingResult end = owned
                ? result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.")
                : result(BillingResponseCode.USER_CANCELED, "The user closed the purchase flow.");
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(end, null));
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
