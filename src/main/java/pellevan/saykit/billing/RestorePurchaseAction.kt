/*
 * Recovers a purchase attempt left in progress. It reads the stored attempt on the IO dispatcher,
 * looks up that attempt's product through getProductDetails, clears the stored attempt and
 * completes the in-app purchase as a restored flow. A lookup error, an empty product list or a
 * thrown exception goes to sayPayBilling.handleFailure. A null from either path means no
 * RecoveredPurchase is returned.
 */
package pellevan.saykit.billing

import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

internal class RestorePurchaseAction(
    private val sayPayBilling: SayPayBilling,
    private val productId: String,
    private val storeName: String,
    private val getProductDetails: suspend (productKey: ProductKey) -> ConfirmResponse
) {
    suspend operator fun invoke(): RecoveredPurchase? {
        val purchaseService = sayPayBilling.deps.purchaseService
        BillingLogger.log(purchaseService.deps.logger, "SayPayStorage", "getPurchaseAttemptInProgress", null)
        val latestAttempt = withContext(purchaseService.deps.coroutineContexts.ioDispatcher.value) {
            purchaseService.getPurchaseAttemptInProgress()
        } ?: return null

        // The try expression supplies the second argument; its inner returns exit invoke entirely,
        // so a null result never builds a RecoveredPurchase.
        return RecoveredPurchase(latestAttempt, try {
            BillingLogger.log(sayPayBilling.deps.logger, "SayPayBilling", productId, "Interrupted purchase found: $latestAttempt")
            recoverPurchase(latestAttempt) ?: return null
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            BillingLogger.log(sayPayBilling.deps.logger, "SayPayBilling", productId, throwable = t)
            sayPayBilling.handleFailure(BillingError("$productId, exception: ${t.message}"), productId, storeName) ?: return null
        })
    }

    private suspend fun recoverPurchase(latestAttempt: SayPayPurchaseAttempt): ConfirmResponse? {
        val productKey = ProductKey(latestAttempt.productId, latestAttempt.productType)
        val productDetailsResult = getProductDetails(productKey)
        if (productDetailsResult.error is BillingError) {
            return sayPayBilling.handleFailure(productDetailsResult.error, productId, storeName, latestAttempt.attemptId)
        }
        @Suppress("UNCHECKED_CAST")
        val productDetails = (productDetailsResult.body as List<ProductOffer>?)?.firstOrNull()
            ?: return sayPayBilling.handleFailure(
                BillingError("Failed to find product ${productKey.id}"),
                productId,
                storeName,
                latestAttempt.attemptId
            )
        // The interrupted attempt is being completed now, so it is no longer kept as in progress
        sayPayBilling.deps.purchaseService.setPurchaseAttemptInProgress(null)
        return sayPayBilling.completeInappPurchase(RestoredPurchaseFlow, productDetails, latestAttempt.attemptId)
    }
}
