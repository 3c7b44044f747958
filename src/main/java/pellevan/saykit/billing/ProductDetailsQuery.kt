/*
 * Fetches Play Billing product details for a batch of ids that all share one product type.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails

class ProductDetailsQuery(
    private val billingClient: BillingClient,
    private val productIds: Collection<String>,
    private val productType: ProductType2,
) {
    suspend fun query(): ProductDetailsResult {
        // Every id becomes its own product entry, all carrying the same type.
        val products = productIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(
                    when (productType) {
                        ProductType2.InApp -> BillingClient.ProductType.INAPP
                        ProductType2.Subscription -> BillingClient.ProductType.SUBS
                    }
                )
                .build()
        }
        // Sends one request for all ids through the suspending queryProductDetails extension.
        return billingClient.queryProductDetails(
            QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build()
        )
    }
}
