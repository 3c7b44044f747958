/*
 * Turns the Play billing client's callback API into suspend calls. Every call first goes through
 * connected. Under a mutex, that method starts a connection when the client is not ready and waits
 * until onBillingSetupFinished completes the pending deferred. The call's block then runs on the
 * chosen dispatcher. Purchase updates from the client go to whatever purchasesUpdated holds at
 * that moment.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.acknowledgePurchase
import android.app.Activity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The Play billing client of the Google store. It connects before each call that finds it
 * disconnected, and runs the calls on the IO dispatcher (a purchase flow on the main one). The
 * store's purchase updates go to purchasesUpdated.
 */
internal class BillingClientWrapper(val deps: BillingDependencies) : BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Built on first use, with this wrapper as the purchase listener and pending one-time
     * purchases allowed; the same client is reused for every reconnection.
     */
    val client: Lazy<BillingClient> = lazy {
        BillingClient.newBuilder(deps.context)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
    }

    /**
     * Volatile, so a handler set on one thread is seen on the thread the client calls back on;
     * while it is null, updates are dropped.
     */
    @Volatile
    var purchasesUpdated: ((BillingResult, List<Purchase>?) -> Unit)? = null

    /**
     * Held across startConnection and the wait, so concurrent calls start a single connection and
     * the later ones find the client ready.
     */
    private val connection = Mutex()
    /**
     * The deferred of the connection attempt in progress; it is replaced at each new attempt and
     * completed by onBillingSetupFinished.
     */
    private var setup: CompletableDeferred<BillingResult>? = null

    private suspend fun connected(): BillingClient = connection.withLock {
        if (!client.value.isReady) {
            val result = CompletableDeferred<BillingResult>().also { setup = it }
            // The wrapper passes itself as the connection listener, so connection callbacks reach it.
            client.value.startConnection(this)
            // Returns after the setup answer whether it succeeded or failed; the result is only
            // logged, and the caller goes on with the client either way.
            deps.logger.log("GoogleBilling", "connect", "${result.await()}")
        }
        client.value
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // A second callback for the same attempt does nothing, since a completed deferred ignores
        // further completion.
        setup?.complete(billingResult)
    }

    override fun onBillingServiceDisconnected() {
        // Only logged; the client is no longer ready, so the next call's connected starts a new
        // connection.
        deps.logger.log("GoogleBilling", "connect", "disconnected")
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        purchasesUpdated?.invoke(billingResult, purchases)
    }

    suspend fun queryPurchases(type: ProductType2): Pair<BillingResult, List<Purchase>> = io {
        PurchaseQuery(it, type).run().let { result -> result.billingResult to result.purchasesList }
    }

    suspend fun queryProductDetails(productIds: List<String>, type: ProductType2) = io { ProductDetailsQuery(it, productIds, type).query() }

    /**
     * The user's purchase with this token, of either product type, or null.
     */
    suspend fun queryPurchase(purchaseToken: String): Purchase? =
        ProductType2.values().firstNotNullOfOrNull { type -> queryPurchases(type).second.find { it.purchaseToken == purchaseToken } }

    suspend fun acknowledge(purchaseToken: String): BillingResult = io {
        // Uses the library's suspend acknowledgePurchase extension, run inside the IO block like
        // the other queries.
        it.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build())
    }

    suspend fun consume(purchaseToken: String): BillingResult = io { consumePurchase(it, purchaseToken) }

    /**
     * suspendCoroutine turns the config callback into a return value; it resumes once with the
     * result and the config, which may be null.
     */
    suspend fun queryConfig(): Pair<BillingResult, BillingConfig?> = io { client ->
        suspendCoroutine { continuation ->
            client.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build()) { result, config ->
                continuation.resume(result to config)
            }
        }
    }

    suspend fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val client = connected()
        // Connects on the caller's context, then starts the purchase screen on the main context,
        // as the billing client requires for launchBillingFlow.
        return withContext(deps.coroutineContexts.mainContext.value) { client.launchBillingFlow(activity, params) }
    }

    private suspend fun <T> io(block: suspend (BillingClient) -> T): T {
        val client = connected()
        // The connection is made before the switch, on the caller's context, so only the block
        // runs on the IO dispatcher.
        return withContext(deps.coroutineContexts.ioDispatcher.value) { block(client) }
    }
}
