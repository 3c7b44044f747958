package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.sync.Mutex
import kotlin.time.Duration.Companion.milliseconds

internal class PurchaseSync(
    private val deps: BillingDeps,
    private val fetchProductDetails: Boolean,
) : BillingHandler(deps) {
    var lastOperation: String? = null
    var state: Any = DeviceState(null)
    val mutex = Mutex()

    // Queries purchases per product type, acknowledges the purchased ones that are still open
    // and, if enabled, resolves their product details and reports them.
    suspend fun queryPurchasesAndProducts(
        tag: String,
        operation: String
    ): Callback {
        var inAppPurchases = emptyList<Purchase>()
        var subscriptionPurchases = emptyList<Purchase>()
        // A failure for any product type returns at once, so results gathered for earlier types
        // are dropped and later types are not queried.
        ProductType2.entries.forEach { productType ->
            val (billingResult, purchases) =
                (deps.billingClient() as BillingClientWrapper).queryPurchases(productType)

            val callback = "$tag, query purchases ${productType.id}"
            val purchasesFailure = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                null
            } else {
                val error = BillingErrorMapper.map(billingResult, callback)
                // A canceled query is only logged as a warning and returned; other errors go
                // through handleError.
                if (error.code == BillingErrorCode.Canceled) {
                    BillingLogger.warn(deps.logger(), "GoogleBilling", tag, "error=$error operation=$operation")
                    Callback(error)
                } else {
                    handleError(error, tag, operation, true)
                }
            }
            if (purchasesFailure != null) {
                return purchasesFailure
            }
            val purchased = purchases.filter {
                it.purchaseState == Purchase.PurchaseState.PURCHASED
            }
            // A purchase whose acknowledgement fails is left out.
            val acknowledged = purchased.filter {
                if (!it.isAcknowledged) {
                    // Acknowledgement counts as successful only when the store returns a non-null
                    // value.
                    deps.purchaseStore().acknowledge(it.purchaseToken) != null
                } else {
                    true
                }
            }
            val productIds = acknowledged.asSequence()
                .map { productsOf(it) }
                .flatten()
                .map { passThrough(it) }
                .toList()
            // Without product details, every acknowledged purchase is kept without being reported.
            var result: List<Purchase> = acknowledged
            if (this.fetchProductDetails && productIds.isNotEmpty()) {
                val (productsResult, productDetailsList) =
                    (deps.billingClient() as BillingClientWrapper).queryProducts(productIds, productType)

                val productsCallback = "$tag, query products ${productType.id}"
                val productsFailure = if (productsResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    null
                } else {
                    val error = BillingErrorMapper.map(productsResult, productsCallback)
                    if (error.code == BillingErrorCode.Canceled) {
                        BillingLogger.warn(deps.logger(), "GoogleBilling", tag, "error=$error operation=$operation")
                        Callback(error)
                    } else {
                        handleError(error, tag, operation, true)
                    }
                }
                if (productsFailure != null) {
                    return productsFailure
                }
                // If no details list comes back, offers is null, each purchase matches no offer,
                // and all() on an empty list keeps it unreported.
                val offers = productDetailsList?.mapNotNull { details ->
                    ProductDetailsMapper.map(details, null, productType)
                }
                // A purchase is dropped as soon as reporting one of its offers yields DroppedResult.
                result = acknowledged.filter { purchase ->
                    purchase.products.mapNotNull { id ->
                        offers?.firstOrNull { it.id == id }
                    }.all { offer ->
                        reportPurchase(purchase, offer) != DroppedResult
                    }
                }
            }
            // Every type other than Subscription overwrites inAppPurchases, so the last such type
            // in entries wins.
            if (productType == ProductType2.Subscription) {
                subscriptionPurchases = result
            } else {
                inAppPurchases = result
            }
        }
        val products = inAppPurchases.map {
            it.products
        }.flatten()
        // Each product id of a subscription purchase becomes its own entry sharing that purchase's
        // time and token; a purchase with two ids yields two entries.
        val subs = subscriptionPurchases.map { p ->
            p.products.map { id ->
                SubscriptionInfo(
                    productId = id,
                    purchaseTime = p.purchaseTime.milliseconds,
                    purchaseToken = p.purchaseToken,
                )
            }
        }.flatten()
        return Callback(FlowOutput(products, subs))
    }

}
