package pellevan.saykit.internal

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import pellevan.saykit.billing.BillingError
import pellevan.saykit.billing.BillingErrorCode
import pellevan.saykit.billing.BillingProductDetails
import pellevan.saykit.billing.ConfirmResponse
import pellevan.saykit.billing.ProductDescriptor
import pellevan.saykit.billing.ProductKey
import pellevan.saykit.billing.PurchasesSummary
import pellevan.saykit.billing.SayKitError
import pellevan.saykit.billing.SayKitFetchProductsResponse
import pellevan.saykit.billing.SayKitProduct
import pellevan.saykit.billing.ShowWebShopLambda
import pellevan.saykit.billing.StorePlatform
import pellevan.saykit.billing.VerifiedState
import pellevan.saykit.billing.WebShopParams
import pellevan.shared.util.throwIfCancel

/**
 * Runs the game's purchase requests on the billing manager; each result is a JSON string for the
 * game's callback, which gets it on the main thread. Input the game sends that can't be read is
 * answered with an InvalidRequest error.
 */
class BillingRequestHandlerImpl(private val manager: BillingManagerImpl) {
    private val gson get() = AppServices.gsonLazy.value
    private val contexts get() = manager.dependencies.coroutineContexts

    fun request(callback: ((String) -> Unit)?, block: suspend () -> String) {
        manager.dependencies.coroutineScopeLogic.launch {
            val result = block()
            launch(contexts.mainContext.value) { callback?.invoke(result) }
        }
    }

    /**
     * productInfosJson: [{"id": ..., "product_type": "Consumable" | "NonConsumable" | "Subscription"}].
     */
    suspend fun fetchProducts(productInfosJson: String?): String {
        val keys = read { gson.fromJson<List<ProductDescriptor>>(productInfosJson, object : TypeToken<List<ProductDescriptor>>() {}.type).map { it.key() } }
            ?: return gson.toJson(SayKitFetchProductsResponse(null, invalid("productInfosJson")))
        manager.host.getProductApi().products = keys
        val response = manager.fetchProducts(keys)
        val products = response.offers?.map { SayKitProduct(it) }
        return gson.toJson(SayKitFetchProductsResponse(products, response.error?.let { SayKitError(it) }))
    }

    /**
     * productInfoJson: {"id", "product_type"}; optionsJson: {"store": "SayPay"} buys with SayPay;
     * offer, placement and extra are kept with the purchase request for its analytics event.
     */
    suspend fun purchaseProduct(productInfoJson: String?, optionsJson: String?, offer: String?, placement: String?, extra: String?): String {
        val key = read { gson.fromJson(productInfoJson, ProductDescriptor::class.java).key() }
            ?: return gson.toJson(PurchasesSummary(null, null, invalid("productInfoJson")))
        manager.dependencies.logger.log("BillingRequestHandler", "purchaseProduct", "product=$key options=$optionsJson")
        val store = read { gson.fromJson(optionsJson, JsonObject::class.java)?.get("store")?.let { gson.fromJson(it, StorePlatform::class.java) } }
        return gson.toJson(manager.purchase(key, store, offer, placement, extra))
    }

    suspend fun restoreProducts(popupDisplayMode: Int): String = gson.toJson(manager.restore(popupDisplayMode))

    suspend fun getPurchasedProducts(): String = gson.toJson(manager.purchasedProducts())

    /**
     * productDetailsJson: a product as the game got it from purchaseProduct or
     * getNonConfirmedProducts.
     */
    suspend fun acceptProduct(productDetailsJson: String?): String {
        val product = read { gson.fromJson(productDetailsJson, BillingProductDetails::class.java) }
            ?: return gson.toJson(PurchasesSummary(null, null, invalid("productDetailsJson")))
        return gson.toJson(result(manager.accept(product)))
    }

    suspend fun getNonConfirmedProducts(): String = gson.toJson(manager.nonConfirmedProducts())

    /**
     * json: a product as the game got it. Answers {"productId", "purchaseToken", "valid", "error"}:
     * valid when the user owns the purchase and the backend verified it.
     */
    suspend fun checkInAppProduct(json: String?): String {
        val product = read { gson.fromJson(json, BillingProductDetails::class.java) }
        val (verification, error) = product?.let { manager.check(it) } ?: (null to invalid("json"))
        return gson.toJson(JsonObject().apply {
            addProperty("productId", product?.productId)
            addProperty("purchaseToken", product?.purchaseToken)
            addProperty("valid", verification is VerifiedState)
            error?.let { add("error", gson.toJsonTree(if (it is BillingError) SayKitError(it) else it)) }
        })
    }

    /**
     * Opens the web shop (ShowWebShopLambda); nothing is answered.
     */
    fun showWebShop(externalId: String?, context: String?) {
        manager.dependencies.coroutineScopeLogic.launch(block = ShowWebShopLambda(manager, WebShopParams(externalId, context), null))
    }

    /**
     * The params of the web shop that SayKit opens again when the web shop asks for the login.
     */
    fun setWebShopParams(externalId: String?, context: String?) {
        manager.webShopParams = WebShopParams(externalId, context)
    }

    private fun ProductDescriptor.key() = ProductKey(getProductId(), getProductType())

    private inline fun <T> read(block: () -> T?): T? = try {
        block()
    } catch (e: Throwable) {
        e.throwIfCancel()
        manager.dependencies.logger.logException("[BillingRequestHandler][read]", e)
        null
    }

    private fun invalid(name: String) = SayKitError(BillingErrorCode.InvalidRequest.value, "Can't read $name")

    private fun result(response: ConfirmResponse) = JsonObject().apply {
        addProperty("result", response.error == null)
        response.error?.let { add("error", gson.toJsonTree(SayKitError(it))) }
    }

    companion object {
        /**
         * Runs a request whose result nobody waits for.
         */
        fun launchRequest(handler: BillingRequestHandlerImpl, block: suspend () -> String) {
            handler.request(null, block)
        }
    }
}
