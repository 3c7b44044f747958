package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult

/**
 * Why a billing call failed; value is the code the game gets. The retry of failed confirmations
 * reads the ordinal (4 and 15..19 are kept for a later retry), so the order of the constants
 * matters: the store's transient failures stand at those places.
 */
enum class BillingErrorCode(@JvmField val value: Int) {
    Unknown(0),
    Canceled(1),
    ItemUnavailable(2),
    DeveloperError(3),
    NetworkError(4),
    AlreadyOwned(5),
    NotOwned(6),
    FeatureNotSupported(7),
    Pending(8),
    NoActivity(9),
    ProductNotFound(10),
    VerificationFailed(11),
    InvalidRequest(12),
    Interrupted(13),
    BillingUnavailable(14),
    ServiceTimeout(15),
    ServiceDisconnected(16),
    ServiceUnavailable(17),
    Error(18),
}

data class BillingError(
    @JvmField val message: String,
    @JvmField val code: BillingErrorCode = BillingErrorCode.Unknown,
)

/**
 * A failed result, as ConfirmResponse carries it.
 */
data class BillingFailure(val error: BillingError)

object BillingErrorMapper {
    /**
     * The store's result as an error; message tells which call it answered.
     */
    @JvmStatic
    fun map(result: BillingResult, message: String) = BillingError(
        "$message: ${result.debugMessage}",
        when (result.responseCode) {
            BillingResponseCode.USER_CANCELED -> BillingErrorCode.Canceled
            BillingResponseCode.ITEM_UNAVAILABLE -> BillingErrorCode.ItemUnavailable
            BillingResponseCode.DEVELOPER_ERROR -> BillingErrorCode.DeveloperError
            BillingResponseCode.NETWORK_ERROR -> BillingErrorCode.NetworkError
            BillingResponseCode.ITEM_ALREADY_OWNED -> BillingErrorCode.AlreadyOwned
            BillingResponseCode.ITEM_NOT_OWNED -> BillingErrorCode.NotOwned
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> BillingErrorCode.FeatureNotSupported
            BillingResponseCode.BILLING_UNAVAILABLE -> BillingErrorCode.BillingUnavailable
            BillingResponseCode.SERVICE_TIMEOUT -> BillingErrorCode.ServiceTimeout
            BillingResponseCode.SERVICE_DISCONNECTED -> BillingErrorCode.ServiceDisconnected
            BillingResponseCode.SERVICE_UNAVAILABLE -> BillingErrorCode.ServiceUnavailable
            BillingResponseCode.ERROR -> BillingErrorCode.Error
            else -> BillingErrorCode.Unknown
        },
    )
}
