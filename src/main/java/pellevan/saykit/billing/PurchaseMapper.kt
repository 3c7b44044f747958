/*
 * Turns a Play Billing Purchase into PurchaseData, with its original JSON as the receipt and its
 * signature.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.Purchase

internal class PurchaseMapper(private val purchase: Purchase) {

    suspend fun toPurchaseData() = PurchaseData(
        receipt = purchase.originalJson,
        signature = purchase.signature
    )
}
