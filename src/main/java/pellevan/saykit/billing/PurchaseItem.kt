package pellevan.saykit.billing

/**
 * A purchase as a store recorded it.
 */
data class PurchaseRecord(
    val storeType: StoreType,
    val productId: String,
    val orderId: String?,
    val transactionId: String?,
    val receipt: String,
    val signature: String,
    val purchaseToken: String,
)

/**
 * A purchase with the product it bought.
 */
data class PurchaseItem(val purchaseRecord: PurchaseRecord, val product: ProductOffer) {
    /** As the game gets it (JSON), and hands it back to acceptProduct and checkInAppProduct. */
    fun toDetails() = BillingProductDetails(
        productId = product.id,
        productType = product.productType,
        localizedPrice = product.pricing.localizedPrice,
        currency = product.pricing.currency,
        store = StorePlatform.Platform,
        transactionId = purchaseRecord.transactionId ?: purchaseRecord.orderId,
        purchaseOriginalJson = purchaseRecord.receipt,
        purchaseSignature = purchaseRecord.signature,
        purchaseToken = purchaseRecord.purchaseToken,
    )
}
