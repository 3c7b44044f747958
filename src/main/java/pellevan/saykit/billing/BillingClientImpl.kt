package pellevan.saykit.billing

import android.content.Context
import kotlinx.coroutines.withContext
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase
import pellevan.saykit.internal.AppServices

/**
 * SayPay's storage (logged as "SayPayStorage"): its purchases in t7 (deps.purchaseDao) and the
 * purchase attempt in progress, kept as JSON in the "saykit" preferences.
 */
internal class BillingClientImpl(val deps: BillingDependencies) {
    private val preferences get() = deps.context.getSharedPreferences("saykit", Context.MODE_PRIVATE)

    suspend fun getPurchaseAttemptInProgress(): SayPayPurchaseAttempt? = withContext(deps.coroutineContexts.ioDispatcher.value) {
        preferences.getString(ATTEMPT_KEY, null)?.let { AppServices.gsonLazy.value.fromJson(it, SayPayPurchaseAttempt::class.java) }
    }

    suspend fun setPurchaseAttemptInProgress(attempt: SayPayPurchaseAttempt?) {
        deps.logger.log("SayPayStorage", "setPurchaseAttemptInProgress", "attempt=$attempt")
        withContext(deps.coroutineContexts.ioDispatcher.value) {
            preferences.edit().putString(ATTEMPT_KEY, attempt?.let { AppServices.gsonLazy.value.toJson(it) }).commit()
        }
    }

    /**
     * Those of purchases that a restore lists: products the user keeps (not consumables).
     */
    fun querySupportedProducts(purchases: List<DbSayPayPurchase>) = purchases.filter { it.productType != BillingProductType.Consumable }

    private companion object {
        const val ATTEMPT_KEY = "saypay_purchase_attempt"
    }
}
