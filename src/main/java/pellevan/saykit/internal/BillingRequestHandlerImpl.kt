package pellevan.saykit.internal

/**
 * Runs the game's purchase requests; each result is a JSON string for the game's callback.
 */
class BillingRequestHandlerImpl {
    fun request(callback: ((String) -> Unit)?, block: suspend () -> String): Unit = TODO("purchases")

    suspend fun fetchProducts(productInfosJson: String?): String = TODO("purchases")

    suspend fun purchaseProduct(productInfoJson: String?, optionsJson: String?, offer: String?, placement: String?, extra: String?): String = TODO("purchases")

    suspend fun restoreProducts(popupDisplayMode: Int): String = TODO("purchases")

    suspend fun getPurchasedProducts(): String = TODO("purchases")

    suspend fun acceptProduct(productDetailsJson: String?): String = TODO("purchases")

    suspend fun getNonConfirmedProducts(): String = TODO("purchases")

    suspend fun checkInAppProduct(json: String?): String = TODO("purchases")

    fun showWebShop(externalId: String?, context: String?): Unit = TODO("purchases")

    fun setWebShopParams(externalId: String?, context: String?): Unit = TODO("purchases")

    companion object {
        fun launchRequest(handler: BillingRequestHandlerImpl, block: suspend () -> String): Unit = TODO("purchases")
    }
}
