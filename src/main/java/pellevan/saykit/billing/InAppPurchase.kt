/*
 * A purchase record with product id, price and currency, filed under the fixed name "iap".
 */
package pellevan.saykit.billing

data class InAppPurchase(
    val productId: String,
    val price: Float,
    val currency: String
) : NamedBase(name = "iap")
