package pellevan.saykit.billing

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseAnalytics

class PurchaseSync(
    provider: Provider,
) : BillingHandler(provider) {

    @JvmField
    var name: String? = null

    @JvmField
    var state: Any = SyncState(null)

    @JvmField
    val mutex = Mutex()

    /**
     * Kotlin's Mutex is not reentrant, so an operation that calls runLocked or confirmPurchase
     * again will suspend forever.
     */
    suspend fun runLocked(operation: BillingOperation): OperationResult {
        mutex.withLock {
            return withContext(provider.coroutineContexts.logicContext) {
                operation.execute(this@PurchaseSync)
            }
        }
    }

    suspend fun processPurchase(product: ProductOffer, purchase: Purchase, verified: VerifiedState) {
        val transactionId = purchase.purchaseToken

        val purchaseEntity: DbPurchaseAnalytics? =
            provider.inAppPurchaseService.getPurchase(transactionId)

        // Only purchases already stored but not yet reported are sent on.
        if (purchaseEntity == null || !purchaseEntity.isTrackedToDb) return

        // A purchase already reported to services is skipped, so the analytics event is not sent
        // twice.
        if (purchaseEntity.isTrackedToServices) return

        provider.analyticsSource.savePurchase(
            amount = product.details().amount,
            currency = product.details().currency,
            transactionId = transactionId,
            orderId = verified.orderId,
            customId = null,
            sandbox = false,
        )

        // The purchase is marked only after savePurchase returns, so a failure there leaves it
        // unreported for a later retry.
        provider.inAppPurchaseService.backendConfirmed(transactionId)
    }

    suspend fun confirmPurchase(request: ConfirmRequest): ConfirmResponse {
        // Failures are logged and returned as an error response instead of being thrown.
        return suspendRunCatching {
            mutex.withLock {
                withContext(provider.coroutineContexts.logicContext) { confirm(request) }
            }
        }.let { result ->
            result.getOrElse {
                provider.logger.e("GoogleBilling", "confirmPurchase", throwable = it)
                val googleBillingError = BillingError("confirmPurchase, exception: ${it.message}")
                handleError(googleBillingError, "confirmPurchase", "accept", true)
            }
        }
    }

}
