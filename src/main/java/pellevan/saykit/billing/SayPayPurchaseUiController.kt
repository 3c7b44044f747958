package pellevan.saykit.billing

import android.content.Intent
import com.google.gson.JsonParser
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import pellevan.saykit.R
import pellevan.saykit.feature.purchase.saypay.ui.activity.SayPayPurchaseActivity
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.BillingManagerImpl
import pellevan.saykit.internal.startScreen

/**
 * SayPay's screens (logged as "SayPayPurchaseUiController"): the payment page
 * (GET https://service.example/saypay/pay) in SayPayPurchaseActivity, whose answer ends the purchase
 * that waits for it (pendingResult), and the web shop, the page of a session the backend creates
 * (POST https://service.example/webshop/session), opened in the browser.
 */
internal class SayPayPurchaseUiController(val deps: BillingManagerImpl) {
    /** The answer the purchase on the payment page waits for. */
    @Volatile
    var pendingResult: CompletableDeferred<WebPurchaseResult>? = null

    /** The purchase attempt the payment page shows. */
    @Volatile
    var attempt: SayPayPurchaseAttempt? = null

    private val gson get() = AppServices.gsonLazy.value

    /**
     * Shows the payment page of attempt and waits for its answer (or that of the browser's return
     * link, for a payment that went on there).
     */
    suspend fun purchase(attempt: SayPayPurchaseAttempt): WebPurchaseResult {
        val result = CompletableDeferred<WebPurchaseResult>()
        pendingResult = result
        this.attempt = attempt
        val url = HttpUrl.Builder().scheme("https").host("service.example").addPathSegments("saypay/pay")
            .addQueryParameter("attempt_id", attempt.attemptId)
            .addQueryParameter("product_id", attempt.productId)
            .addQueryParameter("product_type", attempt.productType.name)
            .addQueryParameter("app_key", AppServices.initializer.config?.appKey)
            .addQueryParameter("device_id", AppServices.deviceId.value)
            .build()
        try {
            withContext(deps.getContexts().mainContext.value) {
                AppServices.startScreen(
                    Intent(AppServices.context, SayPayPurchaseActivity::class.java)
                        .putExtra(SayPayPurchaseActivity.EXTRA_URL, AppServices.backendRedirect.redirect(url).toString()),
                )
            }
            return result.await()
        } finally {
            pendingResult = null
            this.attempt = null
        }
    }

    /** A payment that goes on in the browser. */
    suspend fun openBrowser(url: String) {
        AppServices.urlOpener.open(url)
    }

    /**
     * Opens the web shop in the browser: the page of a session the backend creates
     * (CreateSessionRequest, with the game's products). Without one, the user is told.
     */
    suspend fun showWebShop(request: WebShopParams, products: String, callback: ProductCallback?) {
        val session = CreateSessionRequest(
            AppServices.initializer.config?.appKey.orEmpty(),
            deps.getCountry().getCountry().orEmpty(),
            AppServices.languageManager.currentLanguage.resolved.value,
            AppServices.advertisingId.value,
            AppServices.deviceId.value,
            AppServices.sdkInfo.sdkVersion,
            AppServices.appInfo.version.name,
            System.currentTimeMillis() / 1000,
            AppServices.sessionHolder.sessionId(),
            request.context,
            request.externalId,
        )
        val body = gson.toJsonTree(session).asJsonObject.apply { add("products", JsonParser.parseString(products.ifEmpty { "[]" })) }
        val answer = AppServices.postToService("webshop/session", body.toString(), "[SayPayPurchaseUiController][showWebShop]")
        val url = answer?.let { runCatching { JsonParser.parseString(it).asJsonObject.get("url").asString }.getOrNull() }
        deps.logger.log("SayPayPurchaseUiController", "showWebShop", "params=$request url=$url")
        if (url == null) {
            deps.popup(R.string.sk_webshop_error_title, R.string.sk_webshop_error_message, R.string.sk_webshop_error_button)
            return
        }
        openBrowser(url.toHttpUrlOrNull()?.let { AppServices.backendRedirect.redirect(it).toString() } ?: url)
    }

    /**
     * A webshop link came back: for login, the web shop opens again with the params the game set
     * (setWebShopParams); after a purchase, the backend's purchases are read (the game hears of
     * new ones).
     */
    suspend fun refresh(request: WebShopSyncRequest) {
        deps.logger.log("SayPayPurchaseUiController", "refresh", "request=$request")
        when (request.state) {
            "login" -> ShowWebShopLambda(deps, deps.webShopParams ?: WebShopParams(null, null), null).invoke(AppServices.coroutineScopeLogic)
            else -> deps.sayPay.sync()
        }
    }
}

/**
 * What a webshop link (state login or purchase) asks of the billing manager, with its query.
 */
internal data class WebShopSyncRequest(val state: String, val arguments: Map<String, String>)
