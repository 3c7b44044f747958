package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.launch

/**
 * The SayPay payment page's answer through its script interface: result is success, external
 * (the payment goes on in the browser at url), cancel, failed (with error), pending or store.
 */
class WebPaymentResponse(
    @SerializedName("result") val result: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("productId") val productId: String? = null,
)

/**
 * How a SayPay payment ended: the page's answer (handleWebResponse) or the browser's return link
 * (ResultParser).
 */
sealed class WebPurchaseResult

/** The page says it is paid; the backend's list of purchases tells. */
object PurchaseSuccess : WebPurchaseResult()

/** The payment goes on in the browser; its return link (saypay) ends it. */
class PurchaseExternal(val url: String) : WebPurchaseResult()

class PurchaseFailed(val message: String?) : WebPurchaseResult()

object PurchaseCancelled : WebPurchaseResult()

object PurchasePending : WebPurchaseResult()

/** The user chose to pay in the app's store (Google Play). */
object PurchaseStore : WebPurchaseResult()

/** The page's answer could not be read. */
class PurchaseError(val throwable: Throwable?) : WebPurchaseResult()

/**
 * Applies the page's answer, on the main thread: an external payment opens the browser and the
 * purchase waits for its return link; any other answer ends the purchase. The screen closes.
 */
internal fun applyWebResult(owner: SayPayPurchaseViewModel, result: WebPurchaseResult) {
    owner.answered = true
    owner.scope.launch {
        if (result is PurchaseExternal) owner.controller.openBrowser(result.url) else PurchaseResultPoster(owner.controller, result).post()
    }
    owner.finished.value = true
}
