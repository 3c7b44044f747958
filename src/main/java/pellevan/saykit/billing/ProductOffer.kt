package pellevan.saykit.billing

import com.android.billingclient.api.ProductDetails
import com.google.gson.annotations.SerializedName

/**
 * A product the game asks for: its store id and its type.
 */
data class ProductKey(val id: String, val productType: BillingProductType)

data class Pricing(val amount: Float, val currency: String, val localizedPrice: String)

/**
 * A product of the store with its price; details is the store's own description of it, which a
 * purchase flow needs.
 */
class ProductOffer(
    val id: String,
    val productType: BillingProductType?,
    val pricing: Pricing,
    val title: String,
    val description: String,
    val offerToken: String?,
    val details: ProductDetails,
) {
    override fun toString() = "ProductOffer(id=$id, productType=$productType, pricing=$pricing)"
}

object ProductMapper {
    /**
     * The store's details of a product as an offer; null when the store gives no price for it.
     * productType is the type the game gave, if known.
     */
    fun map(details: ProductDetails, productType: BillingProductType?, requestedType: ProductType2): ProductOffer? {
        val subscriptionOffer = details.subscriptionOfferDetails?.firstOrNull()
        val (micros, currency, formatted) = when (requestedType) {
            ProductType2.InApp -> details.oneTimePurchaseOfferDetails?.let { Triple(it.priceAmountMicros, it.priceCurrencyCode, it.formattedPrice) }
            ProductType2.Subscription -> subscriptionOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()
                ?.let { Triple(it.priceAmountMicros, it.priceCurrencyCode, it.formattedPrice) }
        } ?: return null
        return ProductOffer(
            id = details.productId,
            productType = productType ?: BillingProductType.Subscription.takeIf { requestedType == ProductType2.Subscription },
            pricing = Pricing(micros / 1_000_000f, currency, formatted),
            title = details.title,
            description = details.description,
            offerToken = subscriptionOffer?.offerToken,
            details = details,
        )
    }
}

/**
 * A product as the game gets it (JSON).
 */
class SayKitProduct(
    @SerializedName("productId") val productId: String,
    @SerializedName("productType") val productType: BillingProductType?,
    @SerializedName("localizedPrice") val localizedPrice: String,
    @SerializedName("currencyCode") val currencyCode: String,
    @SerializedName("price") val price: Float,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
) {
    constructor(offer: ProductOffer) : this(
        offer.id, offer.productType, offer.pricing.localizedPrice, offer.pricing.currency, offer.pricing.amount,
        offer.title, offer.description,
    )
}
