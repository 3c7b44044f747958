package pellevan.saykit.feature.purchase.data.db.model

import pellevan.saykit.billing.BillingProductType
import pellevan.saykit.billing.ConfirmationState
import pellevan.saykit.billing.PurchaseStatus

/**
 * One row of t7, fields in the DAO's column order c1, c6, c2, c3, c4, c5, c7, c8, c9. The DAO
 * queries c1 as the product id and c5 (purchaseDate here) as the transaction id, the key.
 */
internal data class DbSayPayPurchase(
    val id: String,
    val productType: BillingProductType,
    val state: ConfirmationState,
    val productId: String,
    val orderId: String?,
    val purchaseDate: String,
    val source: PurchaseStatus,
    val currency: String,
    val price: Float,
) {
    /** As a restored purchase is listed to the game: its product id. */
    fun toPurchase() = id
}
