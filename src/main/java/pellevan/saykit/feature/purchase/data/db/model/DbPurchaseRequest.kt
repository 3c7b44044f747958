package pellevan.saykit.feature.purchase.data.db.model

import kotlin.time.Duration
import pellevan.saykit.billing.BillingProductType
import pellevan.saykit.billing.PurchaseStore

/**
 * purchaseId may be null. productId, store and addedAt locate the row.
 */
internal data class DbPurchaseRequest(
    val productId: String,
    val addedAt: Duration,
    val store: PurchaseStore,
    val productType: BillingProductType,
    val purchaseId: String?,
    val offer: String?,
    val placement: String?,
    val extra: String?,
)
