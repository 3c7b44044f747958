/*
 * Restores purchases by rebuilding confirmed purchase rows from the local DAO, passing them
 * through the billing client's supported-products query, and confirming the result with the store.
 * Any failure other than cancellation goes to the store's failure handler with origin "restore";
 * on success the confirmed logs become a purchase snapshot.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.CancellationException
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase

internal class RestorePurchasesAction(
    private val store: SayPayBilling,
    private val tag: String,
) {
    suspend fun run(): ConfirmResponse {
        BillingLogger.log(store.deps.logger, "SayPayBilling", tag)
        val purchaseLogs = try {
            // Each row is copied with its state forced to Confirmed.
            val confirmed = store.deps.purchaseDao.queryConfirmedPurchases().map {
                DbSayPayPurchase(
                    id = it.id,
                    productType = it.productType,
                    state = ConfirmationState.Confirmed,
                    productId = it.productId,
                    orderId = it.orderId,
                    purchaseDate = it.purchaseDate,
                    source = it.source,
                    currency = it.currency,
                    price = it.price,
                )
            }
            val confirmedConfig = (store.deps.purchaseService as BillingClientImpl).querySupportedProducts(confirmed)
            store.confirmPurchase(confirmedConfig)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return store.handleFailure(
                exception = BillingError("Restore, ${e.message}"),
                tag = tag,
                origin = "restore",
                product = null,
                providedException = e
            )
        }
        return ConfirmResponse(
            PurchaseSnapshot(purchaseLogs.map { it.toPurchase() }, emptyList<Any>())
        )
    }
}
