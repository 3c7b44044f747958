package pellevan.saykit.billing

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao
import pellevan.saykit.internal.BillingTracker
import pellevan.saykit.internal.CoroutineContextsImpl

/**
 * What the Google and SayPay stores and their parts use; the billing manager holds them. The
 * billing database comes from getBillingDatabase (BillingDatabaseProvider).
 */
internal interface BillingDependencies : BillingDatabaseProvider {
    val context: Context
    val logger: Logger
    val analytics: Analytics
    val tracker: BillingTracker
    val coroutineContexts: CoroutineContextsImpl
    val scope: CoroutineScope
    val remoteConfig: RemoteConfigManager
    val appState: AppState
    val billingClient: BillingClientWrapper
    val storage: BillingAdapter
    val failedConfirmationRepository: FailedConfirmationRepository
    val subscriptionGateway: SubscriptionGateway

    /** SayPay's storage: its purchases (t7) and the purchase attempt in progress. */
    val purchaseService: BillingClientImpl
    val purchaseDao: SayPayPurchaseDao get() = getBillingDatabase().sayPayPurchaseDao()
}
