/*
 * Gson-mapped record pairing an attempt id with a product id and BillingProductType under
 * camelCase keys.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

data class SayPayPurchaseAttempt(
    @SerializedName("attemptId")
    val attemptId: String,
    @SerializedName("productId")
    val productId: String,
    @SerializedName("productType")
    val productType: BillingProductType
)
