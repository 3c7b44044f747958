/*
 * Row model for one purchase receipt, holding a SKU with an optional term SKU, a nullable
 * confirmation flag, the purchase time as a Duration and the user id.
 */
package pellevan.saykit.feature.purchase.data.db.model

import kotlin.time.Duration
import pellevan.saykit.billing.BillingProductType

internal data class DbAmazonPurchase(
    val receiptId: String,
    val productType: BillingProductType,
    val sku: String,
    val termSku: String?,
    val isConfirmed: Boolean?,
    val purchaseTime: Duration,
    val userId: String,
) {
}
