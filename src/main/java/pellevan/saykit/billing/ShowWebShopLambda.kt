/*
 * Shows the web shop with the current product JSON, doing nothing when billing or SayPay is off.
 * Both checks run before the web shop lock is taken, so a disabled call never waits on it; the
 * shop is shown only while the lock is held.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.CoroutineScope

internal class ShowWebShopLambda(private val manager: BillingManager, private val request: WebShopParams, private val callback: ProductCallback?) : suspend (CoroutineScope) -> Unit {

  public override suspend operator fun invoke(scope: CoroutineScope) {
    if (!manager.enabled) {
      BillingLogger.debug(logger = manager.host.getLogger(), tag = "BillingManager", method = "showWebShopInternal", message = "Billing is disabled")
      return
    }

    if (!manager.sayPayAllowed) {
      BillingLogger.debug(logger = manager.host.getLogger(), tag = "BillingManager", method = "showWebShopInternal", message = "SayPay is disabled. Can't show web shop.")
      return
    }

    manager.host.getWebShopLock().acquire()
    // Release sits in finally, so the lock is freed even if loading products or showing the shop
    // throws.
    try {
      // A null product value becomes an empty string, which still reaches showWebShop.
      val json: String = manager.host.getProductApi().load(true).value ?: ""
      manager.host.getUiController().showWebShop(request, json, callback)
    } finally {
      manager.host.getWebShopLock().release()
    }
  }
}
