/*
 * Gson models for the purchase summary and subscription states sent to the game; @SerializedName
 * fixes each JSON key regardless of property names.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

/**
 * Purchases as the game gets them (JSON): products, subscriptions and the error, if any.
 */
class PurchasesSummary(
    @SerializedName("products") val items: List<*>?,
    @SerializedName("subscriptions") val subscriptions: List<SubscriptionState>?,
    @SerializedName("error") val error: SayKitError?,
)

class SubscriptionState(
    @SerializedName("productId") val productId: String,
    @SerializedName("isActive") val isActive: Boolean,
    @SerializedName("purchaseTime") val purchaseTime: Long,
)

class SayKitError(
    @SerializedName("code") val code: Int?,
    @SerializedName("message") val message: String?,
) {
    /**
     * Builds the JSON error from a BillingError's numeric code value and its message.
     */
    constructor(error: BillingError) : this(error.code.value, error.message)
}
