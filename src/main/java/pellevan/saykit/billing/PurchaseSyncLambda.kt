/*
 * Runs a ProductDetailsQuery for the given purchases on the IO dispatcher from owner's
 * dependencies and suspends the caller until it returns; the cast throws ClassCastException unless
 * the contexts object is a DefaultCoroutineContexts.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.withContext

internal suspend fun syncPurchases(
    billingClient: BillingClient,
    owner: BillingClientWrapper,
    purchases: Collection<*>,
    listener: ProductType2,
): Any? = withContext(
    (owner.dependencies.coroutineContexts as DefaultCoroutineContexts).ioDispatcher.value,
    ProductDetailsQuery(billingClient, purchases, listener, null),
)
