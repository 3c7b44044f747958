/*
 * Gson-mapped reply to a products fetch, holding an optional product list and an optional error.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

data class SayKitFetchProductsResponse(
    @SerializedName("products")
    private val products: List<SayKitProduct>?,

    @SerializedName("error")
    private val error: SayKitError?
)
