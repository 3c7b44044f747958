/*
 * A purchase is verified in a single pass of verify: a stored row for the token can end the call
 * early, and otherwise a JSON request is posted and its mapped answer is both stored and returned.
 * The purchase is a lambda, so a Dropped cache hit never calls it.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.Purchase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlin.time.Duration.Companion.milliseconds
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation
import pellevan.saykit.internal.AppServices

/**
 * Validates a purchase at SayKit's backend (POST https://service.example/verify). The backend's
 * answer (verified or refused) is kept per purchase token in t2 and read back instead of asking
 * again; a failed request is kept as an error and asked again next time.
 */
internal class SubscriptionGateway(private val deps: BillingDependencies) {
    suspend fun verify(amount: Float, currency: String, productId: String, purchaseToken: String, purchase: () -> Purchase): VerificationResult {
        val dao = deps.getBillingDatabase().validationDao()
        val known = dao.get(purchaseToken)
        // If the token has no row, known is null, and like an Error row it falls through to the
        // request below.
        when (known?.lastResult) {
            PurchaseValidationResult.Verified -> return VerifiedState(purchase().orderId)
            PurchaseValidationResult.Dropped -> return DroppedResult
            else -> Unit
        }
        val request = JsonObject().apply {
            addProperty("app_key", AppServices.initializer.config?.appKey)
            addProperty("device_id", AppServices.deviceId.value)
            addProperty("product_id", productId)
            addProperty("purchase_token", purchaseToken)
            addProperty("order_id", purchase().orderId)
            addProperty("amount", amount)
            addProperty("currency", currency)
            addProperty("receipt", purchase().originalJson)
            addProperty("signature", purchase().signature)
        }
        val answer = AppServices.postToService("verify", request.toString(), "[SubscriptionGateway][verify]")
            ?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
        // A null or unparsable answer, or any result other than verified or refused, gives
        // ErrorResult. If a verified answer has no order_id, the purchase's own order id is used.
        val result = when (answer?.get("result")?.asString) {
            "verified" -> VerifiedState(answer.get("order_id")?.asString ?: purchase().orderId)
            "refused" -> DroppedResult
            else -> ErrorResult
        }
        deps.logger.log("SubscriptionGateway", "verify", "productId=$productId result=${result.javaClass.simpleName}")
        // The third column is true for Verified, false for Dropped and null for Error, because
        // takeIf drops it on ErrorResult. Since the insert replaces by token, the newest outcome
        // overwrites the older one.
        dao.insert(
            DbPurchaseValidation(
                purchaseToken,
                when (result) {
                    is VerifiedState -> PurchaseValidationResult.Verified
                    DroppedResult -> PurchaseValidationResult.Dropped
                    ErrorResult -> PurchaseValidationResult.Error
                },
                (result is VerifiedState).takeIf { result != ErrorResult },
                System.currentTimeMillis().milliseconds,
            )
        )
        return result
    }
}
