/*
 * Queries the purchases the billing client reports for one product type. It maps ProductType2 to
 * the library's INAPP or SUBS constant and suspends until the PurchasesResult arrives.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync

class PurchaseQuery(
    private val client: BillingClient,
    private val querying: ProductType2
) {
    suspend fun run(): PurchasesResult {
        return client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().apply {
                setProductType(
                    when (querying) {
                        ProductType2.InApp -> BillingClient.ProductType.INAPP
                        ProductType2.Subscription -> BillingClient.ProductType.SUBS
                    }
                )
            }.build()
        )
    }
}
