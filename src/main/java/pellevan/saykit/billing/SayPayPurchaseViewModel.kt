package pellevan.saykit.billing

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.BillingTracker
import pellevan.saykit.internal.CoroutineContextsImpl

/**
 * The payment page's screen (SayPayPurchaseActivity): the purchase it shows, the page's answer
 * (handleWebResponse) and whether the screen is done. The screen closing before the page answers
 * cancels the purchase.
 */
class SayPayPurchaseViewModel(
    internal val gson: Gson,
    internal val logger: Logger,
    internal val analytics: BillingTracker,
    internal val scope: CoroutineScope,
    internal val coroutineContexts: CoroutineContextsImpl,
) : ViewModel() {
    internal val controller get() = AppServices.billingManager.host.getUiController()

    internal val pendingPurchase get() = controller.attempt

    @Volatile
    internal var answered = false

    /** Set once the screen is to close. */
    val finished = MutableStateFlow(false)

    fun onWebResponse(response: String) {
        scope.launch { handleWebResponse(this@SayPayPurchaseViewModel, response) }
    }

    fun onClosed() {
        if (answered) return
        answered = true
        scope.launch { PurchaseResultPoster(controller, PurchaseCancelled).post() }
    }
}
