/*
 * Models the JSON purchases response read through Gson's SerializedName keys. Every property has a
 * default, so Kotlin generates a no-argument constructor and absent fields keep their defaults.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

import pellevan.shared.util.emptyString

internal data class PurchasesResponse(
    @SerializedName("result")
    val isSuccess: Boolean = false,
    @SerializedName("data")
    val data: Data? = null,
) {
    data class Data(
        @SerializedName("iaps")
        val purchases: List<Purchase> = emptyList(),
    )

    /**
     * The store name is mapped to origin. Every field except adjustToken is non-null, falling back
     * to emptyString or 0f.
     */
    data class Purchase(
        @SerializedName("product_id")
        val productId: String = emptyString,
        @SerializedName("attempt_id")
        val attemptId: String = emptyString,
        @SerializedName("tx_id")
        val transactionId: String = emptyString,
        @SerializedName("adjust_iap_token")
        val adjustToken: String? = null,
        @SerializedName("store")
        val origin: String = emptyString,
        @SerializedName("currency")
        val currency: String = emptyString,
        @SerializedName("price")
        val price: Float = 0f,
        @SerializedName("product_type")
        val productType: String = emptyString,
    )
}
