/*
 * Gson model of one billing product or purchase, with every field nullable and defaulting to null
 * so keys missing from the JSON stay null.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

/**
 * Several JSON keys differ from property names: "currencyCode" fills currency, "payload" fills
 * purchaseOriginalJson and "signature" fills purchaseSignature, so renaming a property never
 * changes the wire format.
 */
data class BillingProductDetails(
    @SerializedName("productId") val productId: String? = null,
    @SerializedName("productType") val productType: BillingProductType? = null,
    @SerializedName("localizedPrice") val localizedPrice: String? = null,
    @SerializedName("currencyCode") val currency: String? = null,
    @SerializedName("store") val store: StorePlatform? = null,
    @SerializedName("transactionId") val transactionId: String? = null,
    @SerializedName("payload") val purchaseOriginalJson: String? = null,
    @SerializedName("signature") val purchaseSignature: String? = null,
    @SerializedName("purchaseToken") val purchaseToken: String? = null
) {
    /**
     * Labels the output SayKitBillingProductDetails, not the class name, and includes the raw
     * purchase JSON, signature and token.
     */
    override fun toString(): String =
        "SayKitBillingProductDetails(" +
                "productId=$productId, " +
                "productType=$productType, " +
                "localizedPrice=$localizedPrice, " +
                "currency=$currency, " +
                "store=$store, " +
                "transactionId=$transactionId, " +
                "purchaseOriginalJson=$purchaseOriginalJson, " +
                "purchaseSignature=$purchaseSignature, " +
                "purchaseToken=$purchaseToken" +
                ")"
}
