/*
 * Gson-mapped product entry that reads the JSON keys "id" and "product_type" into private fields
 * and exposes them through plain getters.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

internal class ProductDescriptor(
    @SerializedName("id")
    private val productId: String,
    @SerializedName("product_type")
    private val productType: BillingProductType,
) {
    fun getProductId(): String = productId
    fun getProductType(): BillingProductType = productType
}
