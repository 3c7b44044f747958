package pellevan.saykit.billing

import com.android.billingclient.api.Purchase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseAnalytics
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest

class PurchaseSync(component: ActivityComponent): BillingHandler(component) {

    var lastToken: String? = null
    var state: Any = EmptyState(null)
    val mutex = Mutex()

    suspend fun sync() {
        // Holding the lock keeps two sync runs from verifying the same pending token at once.
        mutex.withLock {
            try {
                withContext(deps.coroutineContexts.logicContext.value) {
                    // When state is not a State, sync returns without querying any tokens.
                    val current = state as? State ?: return@withContext
                    val pendingTokens = deps.billingProvider()
                        .queryUnverifiedPurchaseTokens(StoreType.Google)
                    for (token in pendingTokens) {
                        val purchase = current.purchases.find { it.purchaseToken == token }
                            ?: continue

                        // Only the first product id is matched against the offers, so other
                        // products in a multi-product purchase are ignored.
                        val productId = purchase.products.firstOrNull() ?: continue
                        val offer = current.offers.find { it.id == productId }
                            ?: continue

                        deps.tracker.trackPurchaseChecking(offer.id)

                        val result = deps.subscriptionGateway().verify(
                            offer.pricing.amount,
                            offer.pricing.currency,
                            offer.id,
                            purchase.purchaseToken,
                            { purchase }
                        )

                        // The first unverified result stops the loop, and the remaining tokens
                        // wait for a later sync.
                        if (result !is VerifiedState) {
                            break
                        }

                        onPurchaseVerified(offer, purchase, result)
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that catching Throwable below does not swallow
                // coroutine cancellation.
                throw e
            } catch (e: Throwable) {
                // Failures other than cancellation are ignored.
            }
        }
    }

    suspend fun reportPurchase(purchase: Purchase, offer: ProductOffer): VerificationResult? {
        // Null means reporting is disabled, unlike a non-verified result.
        if (!enabled) {
            return null
        }

        val result = deps.subscriptionGateway().verify(
            offer.pricing.amount,
            offer.pricing.currency,
            offer.id,
            purchase.purchaseToken,
            { purchase }
        )

        if (result is VerifiedState) {
            onPurchaseVerified(offer, purchase, result)
        }

        return result
    }

    private suspend fun processPurchase(
        offer: ProductOffer,
        purchase: Purchase
    ) {
        val deps = deps
        val billing = deps.billingProvider()
        val purchaseToken = purchase.purchaseToken

        // Skip purchases that were already tracked.
        val analytics: DbPurchaseAnalytics? = billing.queryTrackedPurchase(purchaseToken)
        if (analytics != null && analytics.isTrackedToDb) {
            return
        }

        // Statistics stored for this token take precedence, and the request stored under the offer
        // id is the fallback.
        val request: DbPurchaseRequest? = billing.queryPurchaseStatistics(purchaseToken, StoreType.Google)
            ?: billing.queryPurchaseRequest(offer.id)

        deps.analyticsSource().reportPurchase(
            offer = offer,
            purchase = purchase,
            payload = request?.payload,
            saykitPlacementId = request?.saykitPlacementId,
            trialEndTimestamp = request?.trialEndTimestamp
        )

        // Deletion runs only after reporting returns, so a throwing report leaves the record in
        // place.
        billing.deletePurchase(purchase.purchaseToken)
    }

    private sealed interface State {
        val offers: List<ProductOffer>
        val purchases: List<Purchase>
    }

    companion object {
        @JvmStatic
        fun passThrough(purchase: Purchase): List<String> {
            return purchase.products
        }

        @JvmStatic
        fun identity(value: String): String {
            return value
        }
    }
}
