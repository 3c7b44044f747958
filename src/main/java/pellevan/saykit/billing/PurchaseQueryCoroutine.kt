/*
 * Finds purchases that are bought but not yet acknowledged, for every ProductType2 value, and
 * confirms them through the PurchaseSync repository. For each type it queries purchases, drops
 * those that already have a failed-confirmation record, fetches product details for the rest,
 * matches details to purchases by product id, then processes and reports each match. A Canceled
 * billing error at either query ends the whole run at once. Other errors go to
 * repository.handleError, which can end the run with its own response or return null and let the
 * loop go on. Items that pass the verification rule are returned together in one ConfirmResponse.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import pellevan.saykit.internal.FlagHelper

/**
 * logMessage prefixes every log and debug message, and operationName is passed to error logging
 * and handleError so failures can be traced to the caller's operation.
 */
internal class PurchaseQueryCoroutine(
  private val repository: PurchaseSync,
  private val logMessage: String,
  private val operationName: String,
) {

    /**
     * Types are handled one after another, so a Canceled error on a later type still throws away
     * items already collected for earlier types.
     */
    suspend fun run(): ConfirmResponse {
        val components = repository.dependencies

        components.logger.log(LOG_TAG, logMessage, "")
        val collectedItems = mutableListOf<PurchaseItem>()
        val productTypes = ProductType2.values()

        for (requestedType in productTypes) {
            val (queryResult, purchases) = components.billingClient.queryPurchases(requestedType)
            val debugMessage = "$logMessage, query purchases ${requestedType.value}"
            // If handleError returns null, the code falls through and still works with the
            // purchases list from this non-OK result.
            if (queryResult.responseCode != BillingClient.BillingResponseCode.OK) {
                val billingError = BillingErrorMapper.map(queryResult, debugMessage)
                if (billingError.code == BillingErrorCode.Canceled) {
                    components.logger.log(
                        LOG_TAG,
                        logMessage,
                        "error=$billingError operation=$operationName",
                    )
                    return ConfirmResponse(billingError)
                } else {
                    val handled = repository.handleError(
                        billingError,
                        logMessage,
                        operationName,
                        true
                    )
                    if (handled != null) return handled
                }
            }

            // Pending purchases and ones already acknowledged are skipped, so only completed,
            // unconfirmed purchases go on.
            val unacknowledged = purchases
                .filter { !it.isAcknowledged && it.purchaseState == Purchase.PurchaseState.PURCHASED }

            // Keep only purchases that are not yet stored locally
            val unprocessed = unacknowledged.filter { purchase ->
                components.failedConfirmationRepository.getFailedConfirmation(purchase.purchaseToken) == null
            }

            // A purchase can hold several products, so ids are flattened; for example, two
            // purchases with products [a] and [b, c] give [a, b, c].
            val productIds = unprocessed.map { purchase -> purchase.products }.flatten()
            // An empty id list skips the details query for this type, so no request is made when
            // there is nothing to confirm.
            if (productIds.isEmpty()) continue

            val (queryResponse, productDetails) = components.billingClient.queryProductDetails(productIds, requestedType)
            val detailsDebugMsg = "$logMessage, query products ${requestedType.value}"
            if (queryResponse.responseCode != BillingClient.BillingResponseCode.OK) {
                val billingError = BillingErrorMapper.map(queryResponse, detailsDebugMsg)
                if (billingError.code == BillingErrorCode.Canceled) {
                    components.logger.log(
                        LOG_TAG,
                        logMessage,
                        "error=$billingError operation=$operationName",
                    )
                    return ConfirmResponse(billingError)
                } else {
                    val handled = repository.handleError(
                        billingError,
                        logMessage,
                        operationName,
                        true
                    )
                    if (handled != null) return handled
                }
            }

            // Stored product info supplies the product type used by ProductMapper; ids missing
            // from storage just give a null type.
            val dbProductsInfo = components.storage.queryProducts(productIds)

            productIds.asSequence()
                .mapNotNull { requestedProductId ->
                    val purchase = purchases.firstOrNull {
                        it.products.contains(requestedProductId)
                    } ?: return@mapNotNull null

                    val billingProductType = dbProductsInfo.find { it.id == requestedProductId }?.type
                    // An id is dropped when the details list is null or has no entry for it, so
                    // only ids with both a purchase and details are processed.
                    val detail = productDetails?.find { it.productId == requestedProductId }
                        ?.let { ProductMapper.map(it, productType = billingProductType, requestedType = requestedType) }
                        ?: return@mapNotNull null

                    detail to purchase
                }
                .forEach { (product, purchase) ->
                    repository.processPurchase(product, purchase)

                    // Report purchase outcome
                    val reportResult = repository.reportPurchase(purchase, product)
                    // With strict_verification_enabled on, only purchases whose report came back
                    // verified are collected. With it off, any outcome other than a refusal
                    // (DroppedResult) is collected.
                    val shouldAdd = if (FlagHelper.isEnabled(components.remoteConfig.config.runtime.strict_verification_enabled)) {
                        reportResult is VerifiedState
                    } else {
                        reportResult != DroppedResult
                    }
                    if (shouldAdd) {
                        // The record is tagged as a Google store purchase and uses the purchase's
                        // original JSON as the receipt.
                        collectedItems.add(
                            PurchaseItem(
                                purchaseRecord = PurchaseRecord(
                                    storeType = StoreType.Google,
                                    productId = product.id,
                                    orderId = purchase.orderId,
                                    null,
                                    receipt = purchase.originalJson,
                                    signature = purchase.signature,
                                    purchaseToken = purchase.purchaseToken,
                                ),
                                product = product,
                            )
                        )
                    }
                }
        }

        // The list is empty when no type had matching purchases or none passed the verification
        // rule.
        return ConfirmResponse(collectedItems)
    }

    companion object {
        private const val LOG_TAG = "GoogleBilling"
    }
}
