/*
 * Row model for a purchase request whose purchase id, offer, placement and extra may be null. The
 * JvmName annotation gives Java a plain getter name for the Duration field addedAt.
 */
package pellevan.saykit.feature.purchase.data.db.model

import kotlin.time.Duration
import pellevan.saykit.billing.BillingProductType
import pellevan.saykit.billing.StoreType

internal data class DbPurchaseRequest(
    val productId: String,
    @get:JvmName("getAddedAt")
    val addedAt: Duration,
    val store: StoreType,
    val productType: BillingProductType,
    val purchaseId: String?,
    val offer: String?,
    val placement: String?,
    val extra: String?,
)
