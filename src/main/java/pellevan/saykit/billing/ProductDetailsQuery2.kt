package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient

internal class ProductDetailsQuery2(
    private val sync: PurchaseSync,
    private val tag: String,
    private val productIds: List<ProductKey>,
    private val operation: String
) {
    suspend fun run(): ConfirmResponse? {
        val logger = sync.dependencies.logger
        BillingLogger.log(logger, "GoogleBilling", tag, "products: ${productIds.toFormattedString { it.id }}")
        // An empty id list goes through the error handler, not back as an empty product set.
        if (productIds.isEmpty()) {
            return sync.handleError(BillingError("Empty product ids"), tag, operation, isNormalizeException = true)
        }

        val mappedProducts = mutableListOf<ProductDetails2>()

        // One store query per product type; types with no requested ids make no call.
        for (type in ProductType2.entries) {
            val typeIds = productIds.filter { it.productType.toPurchaseType() == type }.toIds()
            if (typeIds.isEmpty()) continue

            val result = sync.dependencies.billingServiceProvider.queryProductDetails(typeIds, type)

            val andThen = "$tag, query ${type.value}"
            if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                val billingError = BillingErrorFactory.from(result.billingResult, andThen)
                // Cancellation skips the error handler and ends the whole query, even if other
                // types were not queried yet.
                if (billingError.code == BillingErrorCode.Canceled) {
                    BillingLogger.log(logger, "GoogleBilling", tag, "error=$billingError operation=$operation")
                    return ConfirmResponse(billingError)
                }

                // A non-null result from the error handler ends the query
                sync.handleError(billingError, tag, operation, isNormalizeException = true)
                    ?.let { return it }
            }

            // Details with no matching requested key, or whose key has no product type, are
            // dropped.
            result.productDetailsList?.forEach { productDetails ->
                val key = productIds.find { it.id == productDetails.productId } ?: return@forEach
                val productType = key.productType ?: return@forEach
                val purchaseType = productType.toPurchaseType()
                mappedProducts += productDetails.mapToProductDetails2(productType, purchaseType)
            }
        }

        // Both stores are updated even when a failed type was let through by the error handler.
        pellevan.saykit.billing.PurchaseStoreUpdate(mappedProducts.map { it.id })
        pellevan.saykit.billing.ProductStoreUpdate(mappedProducts)

        return ConfirmResponse(mappedProducts)
    }

    private fun List<ProductKey>.toIds() = map { it.id }
}
