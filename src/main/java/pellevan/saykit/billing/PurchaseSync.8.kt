package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import kotlinx.coroutines.sync.Mutex
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation
import java.util.concurrent.CancellationException

internal class PurchaseSync(host: BillingDependencies) : BillingHandler(host) {

    var lastToken: String? = null
    var state: Any = PurchaseSyncState(null)
    val mutex = Mutex()

    suspend fun retryFailedConfirmationsInternal(operation: RetryReason): RetryResult {
        val tag = "retryFailedConfirmationsInternal"
        return try {
            BillingLogger.log(host.loggerProvider, "GoogleBilling", tag, "reason=$operation")

            val failedRepository = host.failedConfirmationRepository
            val failedItems = failedRepository.loadFailedConfirmations()

            // Returns before saving, so stored confirmations are left untouched.
            if (failedItems.isEmpty()) {
                BillingLogger.log(host.loggerProvider, "GoogleBilling", tag, "nothing to accept")
                return NothingToRetry
            }

            val remaining = mutableListOf<DbFailedConfirmation>()

            for (item in failedItems) {
                val productType = item.productType
                val token = item.purchaseToken

                // Consumables are consumed; every other product type is acknowledged.
                val result = if (productType == ProductType.Consumable) {
                    host.billingService.consume(token)
                } else {
                    host.billingService.acknowledge(token)
                }

                val response = when (result.responseCode) {
                    BillingResponseCode.OK -> null

                    else -> {
                        val error = fromResult(result, "$tag, confirm ${productType.code}")
                        // Canceled errors are only logged and skip handleError, but still yield a
                        // response whose code decides retry.
                        if (error.code != BillingErrorCode.Canceled) {
                            handleError(error, tag, "accept", true)
                        } else {
                            BillingLogger.log(host.loggerProvider, "GoogleBilling", tag, "error=$error operation=accept")
                            ConfirmResponse(error)
                        }
                    }
                }

                // Errors with these codes are kept to be retried later
                when (response?.error?.code?.ordinal) {
                    // Matching is by enum ordinal, so reordering BillingErrorCode changes which
                    // errors are retried. An OK result gives null here and falls through to
                    // completion, as does any error outside 4 and 15..19.
                    4, in 15..19 -> remaining.add(item)

                    else -> host.purchaseStorage.completeConfirmation(token, productType)
                }
            }

            failedRepository.saveFailedConfirmations(remaining)

            if (remaining.isEmpty()) PermanentFailure else GracefulFailure
        } catch (t: Throwable) {
            // Rethrown so coroutine cancellation propagates instead of being reported as
            // GracefulFailure.
            if (t is CancellationException) throw t
            BillingLogger.log(host.loggerProvider, "GoogleBilling", tag, throwable = t)
            GracefulFailure
        }
    }
}
