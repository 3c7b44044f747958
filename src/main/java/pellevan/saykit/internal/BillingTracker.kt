package pellevan.saykit.internal

import android.os.Bundle
import com.android.billingclient.api.Purchase
import com.google.gson.JsonObject
import pellevan.saykit.billing.Analytics
import pellevan.saykit.billing.ProductOffer

/**
 * The purchase events: offers the game shows (iap_offer), each purchase to SayKit's events (iap,
 * with the request it came from) and, once verified, to Firebase (purchase); SayPay's
 * unreadable page answers (saypay_web_result).
 */
class BillingTracker(private val analytics: Analytics, private val firebase: FirebaseAnalyticsServiceImpl) {
    suspend fun trackInAppOffer(place: String?, extra: String?) {
        analytics.track("iap_offer", strParam1 = place, strParam2 = extra)
    }

    fun reportPurchase(offer: ProductOffer, purchase: Purchase, payload: String?, saykitPlacementId: String?, extra: String?) {
        val data = JsonObject().apply {
            addProperty("product_id", offer.id)
            addProperty("price", offer.pricing.amount)
            addProperty("currency", offer.pricing.currency)
            addProperty("offer", payload)
            addProperty("placement", saykitPlacementId)
            addProperty("extra", extra)
        }
        analytics.track("iap", strParam1 = offer.id, strParam2 = purchase.orderId, type = data.toString())
    }

    /**
     * A SayPay payment page's answer that SayKit could not take: saypay_web_result (str1 the
     * message, str2 the purchase attempt, type flow/step).
     */
    suspend fun logWebResult(message: String, flow: String, step: String, attemptId: String?) {
        analytics.track("saypay_web_result", strParam1 = message, strParam2 = attemptId, type = "$flow/$step")
    }

    fun savePurchase(amount: Float, currency: String, transactionId: String, orderId: String?, customId: String?, sandbox: Boolean) {
        firebase.firebaseAnalytics.logEvent("purchase", Bundle().apply {
            putDouble("value", amount.toDouble())
            putString("currency", currency)
            putString("transaction_id", orderId ?: transactionId)
        })
    }
}
