/*
 * Queries the billing client for product details one product type at a time, maps each returned
 * detail to a ProductOffer with the help of its ProductKey, then saves the combined list to
 * storage and returns it. Keys are grouped by the type that ProductTypeMapper derives from each
 * key's productType, and a type with no keys is skipped, so no query is sent for it. A canceled
 * query ends the run at once, and nothing is saved. Any other failed query goes to
 * sync.handleError, which either ends the run or lets the loop carry on with the next type.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient

internal class FetchProductsAction(
    private val sync: PurchaseSync,
    private val tag: String,
    private val productIds: List<ProductKey>,
    private val operation: String
) {
    suspend fun run(): ConfirmResponse {
        val logger = sync.dependencies.logger
        logger.log("GoogleBilling", tag, "products: ${productIds.joinToString { it.id }}")
        // An empty key list never reaches the billing client; the error handler's result is
        // returned as it is.
        if (productIds.isEmpty()) {
            return sync.handleError(BillingError("Empty product ids"), tag, operation, true)
        }

        val mappedProducts = mutableListOf<ProductOffer>()

        for (type in ProductType2.values()) {
            val typeIds = productIds.filter { ProductTypeMapper.mapPurchaseType(it.productType) == type }.toIds()
            if (typeIds.isEmpty()) continue

            val result = sync.dependencies.billingClient.queryProductDetails(typeIds, type)

            val andThen = "$tag, query ${type.value}"
            if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                val billingError = BillingErrorMapper.map(result.billingResult, andThen)
                if (billingError.code == BillingErrorCode.Canceled) {
                    logger.log("GoogleBilling", tag, "error=$billingError operation=$operation")
                    return ConfirmResponse(billingError)
                }

                // A non-null result from the error handler ends the query
                sync.handleError(billingError, tag, operation, true)
                    ?.let { return it }
            }

            result.productDetailsList?.forEach { productDetails ->
                val key = productIds.find { it.id == productDetails.productId } ?: return@forEach
                val productType = key.productType ?: return@forEach
                val purchaseType = ProductTypeMapper.mapPurchaseType(productType)
                // A detail is also left out when ProductMapper returns null for it.
                mappedProducts += ProductMapper.map(productDetails, productType, purchaseType) ?: return@forEach
            }
        }

        // The product types are stored even when a failed type was let through by the error handler.
        sync.dependencies.storage.saveProducts(mappedProducts)

        return ConfirmResponse(mappedProducts)
    }

    private fun List<ProductKey>.toIds() = map { it.id }
}
