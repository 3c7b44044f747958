/*
 * Fetches the billing country code and caches it on the shared PurchaseSync owner as lastToken, so
 * later calls skip the billing request. queryCountryCode lets coroutine cancellation through and
 * logs any other throwable before passing it to the owner's handleError with forceRefresh. A
 * non-OK response is mapped to a BillingError: a Canceled error is only logged and returned, while
 * other errors go to handleError.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient
import java.util.concurrent.CancellationException
import pellevan.shared.util.emptyString

internal class CountryCodeQuery(
    private val owner: PurchaseSync,
    private val forceRefresh: Boolean
) {
    private val tag = "queryCountryCode"
    private val operation = "query country"

    suspend fun queryCountryCode(): ConfirmResponse {
        return try {
            countryCode()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            owner.dependencies.logger.logException("[GoogleBilling][$tag]", e)
            owner.handleError(
                BillingError("$tag, exception: ${e.message}"),
                tag,
                operation,
                forceRefresh
            )
        }
    }

    private suspend fun countryCode(): ConfirmResponse {
        // A null or empty cached value counts as missing and triggers a fresh query.
        owner.lastToken.takeIf { !it.isNullOrEmpty() }?.let {
            return ConfirmResponse(it)
        }

        val result = owner.dependencies.billingClient.queryConfig()
        val billingResult = result.first
        val config = result.second
        val message = "$tag, query country code"
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val billingError = BillingErrorMapper.map(billingResult, message)
            if (billingError.code == BillingErrorCode.Canceled) {
                owner.dependencies.logger.log("GoogleBilling", tag, "error=$billingError operation=$operation")
                return ConfirmResponse(billingError)
            }

            return owner.handleError(
                billingError,
                tag,
                operation,
                forceRefresh
            )
        }

        owner.lastToken = config?.countryCode
        // A null country code is stored as null, so the next call queries again, and the caller
        // gets an empty string.
        return ConfirmResponse(owner.lastToken ?: emptyString)
    }
}
