package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.withContext

class BillingClientAction(
    private val storage: BillingClientWrapper,
    private val purchaseToken: String,
) {
    // region Public methods

    suspend fun run(client: BillingClient) = withContext(storage.deps.coroutineContexts.ioDispatcher) {
        // The purchase query runs on the IO dispatcher; the caller suspends until it returns.
        BillingPurchaseQuery(client, purchaseToken).run()
    }

    // endregion
}
