/*
 * Parse failures become PurchaseError, known result strings map to fixed outcomes, and any other
 * result also starts a separate handler on owner.scope while the purchase is marked failed.
 */
package pellevan.saykit.billing

import android.util.Patterns
import android.webkit.URLUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import pellevan.saykit.internal.CoroutineContextsImpl

// Maps the JSON reply of the payment web page to a purchase result and applies it on the main dispatcher.
internal suspend fun handleWebResponse(owner: SayPayPurchaseViewModel, response: String) {
    BillingLogger.log(owner.logger, "SayPayPurchaseViewModel", "onWebResponse", response)
    // runCatching stops malformed JSON from throwing here, and the caught exception is passed on
    // to PurchaseError below.
    val parsed = runCatching { owner.gson.fromJson(response, WebPaymentResponse::class.java) }
    val result: WebPurchaseResult = if (parsed.isSuccess) {
        val webResponse = parsed.getOrThrow()
        // Matching uses Locale.ROOT, so "SUCCESS" maps like "success" on any device locale; a null
        // result falls to the else branch.
        when (webResponse.result?.lowercase(Locale.ROOT)) {
            "success" -> PurchaseSuccess
            "external" -> {
                val url = webResponse.url
                // The URL must be non-empty, start with http or https, and match the web URL
                // pattern; a javascript: link fails isNetworkUrl and becomes PurchaseFailed.
                if (!url.isNullOrEmpty() && URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches()) {
                    PurchaseExternal(url)
                } else {
                    PurchaseFailed("Invalid external payment url: " + url)
                }
            }
            "cancel" -> PurchaseCancelled
            "failed" -> PurchaseFailed(webResponse.error)
            "pending" -> PurchasePending
            "store" -> PurchaseStore
            else -> {
                // The handler is launched without waiting, so the failure result below is applied
                // whatever the handler does.
                owner.scope.launch { UnknownWebResultLambda(owner, webResponse).invoke() }
                PurchaseFailed("Unknown web result: " + webResponse.result)
            }
        }
    } else {
        PurchaseError(parsed.exceptionOrNull())
    }
    // Only applyWebResult moves to the main context; the parsing and mapping above run in the
    // caller's context.
    withContext(
        (owner.coroutineContexts as CoroutineContextsImpl).mainContext.value,
    ) { applyWebResult(owner, result) }
}
