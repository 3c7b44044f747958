package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient
import java.util.concurrent.CancellationException
import pellevan.shared.util.emptyString

class CountryCodeQuery(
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
            owner.provider.logger.error("GoogleBilling", tag, throwable = e)
            owner.reportError(
                error = BillingError("$tag, exception: ${e.message}"),
                tag = tag,
                operation = operation,
                forceRefresh = forceRefresh
            )
        }
    }

    private suspend fun countryCode(): ConfirmResponse {
        // A cached non-empty token skips the billing query. A null or empty token always triggers
        // a fresh query.
        owner.lastToken.takeIf { !it.isNullOrEmpty() }?.let {
            return ConfirmResponse(it)
        }

        val result = owner.provider.billingClient().queryConfig()
        val billingResult = result.first
        val config = result.second
        val message = "$tag, query country code"
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val billingError = BillingErrorFactory.create(billingResult, message)
            // A canceled result is logged at debug level and returned as is, without calling
            // reportError.
            if (billingError.code == BillingErrorCode.Canceled) {
                owner.provider.logger.debug("GoogleBilling", tag, "error=$billingError operation=$operation")
                return ConfirmResponse(billingError)
            }

            return owner.reportError(
                error = billingError,
                tag = tag,
                operation = operation,
                forceRefresh = forceRefresh
            )
        }

        // A null config also clears the cached token, so the next call queries again. This caller
        // gets an empty string.
        owner.lastToken = config?.countryCode
        return ConfirmResponse(owner.lastToken ?: emptyString)
    }
}
