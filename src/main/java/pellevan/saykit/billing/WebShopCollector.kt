package pellevan.saykit.billing

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import pellevan.saykit.internal.BillingManagerImpl
import pellevan.saykit.internal.WebShopLogin
import pellevan.saykit.internal.WebShopPurchase

/**
 * Takes each link the web shop or a SayPay payment returned with (SharedEventBus) to the billing
 * manager: a payment's result (ResultParser) to the purchase that waits for it, a web shop's state
 * to BillingSyncJob.
 */
internal class WebShopCollector(private val manager: BillingManagerImpl) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (value) {
            is SayPayBrowserResult -> ResultParser.parseResult(value)?.let { PurchaseResultPoster(manager.host.getUiController(), it).post() }
            is WebShopLogin -> BillingSyncJob(manager, WebShopSyncRequest("login", value.arguments)).execute()
            is WebShopPurchase -> BillingSyncJob(manager, WebShopSyncRequest("purchase", value.arguments)).execute()
        }
    }
}

/**
 * Whether the game's activity is in the foreground (resumed), as its lifecycle tells.
 */
class AppLifecycle : LifecycleEventObserver {
    val foregrounded = MutableStateFlow(false)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        foregrounded.value = source.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }
}
