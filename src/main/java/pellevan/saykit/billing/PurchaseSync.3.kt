package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.sync.Mutex

public class PurchaseSync : BillingHandler() {

    private val mutex = Mutex()
    private var state: State = State.Empty()
    private var lastToken: String? = null

    /**
     * Confirms the purchase whose token equals transactionId; returns SyncOutcome(true) only after
     * acknowledge or consume returns OK.
     */
    public suspend fun confirmPurchase(transactionId: String, type: BillingProductType): SyncOutcome? {
        val op = "confirmPurchaseInternal"
        val operation = "accept"
        log(op, "transactionId=$transactionId type=${type.value}")
        val (r, purchases) = serviceProvider().queryPurchases(ProductTypeMapper.mapPurchaseType(type))
        // Canceled is returned directly without reportError; other failures go through
        // reportError, and execution continues only if it returns null.
        if (r.responseCode != BillingResponseCode.OK) {
            val error = BillingErrorMapper.map(r, "$op, query purchases")
            if (error.code == BillingErrorCode.Canceled) {
                log(op, "error=$error operation=$operation")
                return SyncOutcome(error)
            }
            reportError(error, op, operation, true)?.let { return it }
        }
        // transactionId is matched against the purchase token.
        val purchase = purchases.firstOrNull { it.purchaseToken == transactionId } ?: return reportError(BillingError(code = BillingErrorCode.NotOwned, message = "No purchase"), op, operation, true)
        // Any state other than PURCHASED, such as pending, is reported as NotOwned.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return reportError(BillingError(code = BillingErrorCode.NotOwned, message = "Not purchased"), op, operation, true)
        }
        // Non-consumable products are acknowledged, consumables are consumed
        val result = when(type) {
            BillingProductType.InApp, BillingProductType.Subs -> {
                // An already acknowledged purchase is reported as an error instead of being
                // acknowledged again.
                if (purchase.isAcknowledged) {
                    log(op, "The product has already been acknowledged ($transactionId)")
                    return reportError(BillingError(message = "Already acknowledged"), op, operation, true)
                }
                serviceProvider().acknowledge(transactionId)
            }
            BillingProductType.Consumable -> {
                serviceProvider().consume(transactionId)
            }
        }
        if (result.responseCode != BillingResponseCode.OK) {
            val error = BillingErrorMapper.map(result, "$op, $operation purchase")
            if (error.code == BillingErrorCode.Canceled) {
                log(op, "error=$error operation=$operation")
                return SyncOutcome(error)
            }
            reportError(error, op, operation, true)?.let { return it }
        }
        return SyncOutcome(true)
    }

}
