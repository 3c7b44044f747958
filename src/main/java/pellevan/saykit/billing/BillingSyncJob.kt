/*
 * Refreshes the UI controller with the web shop sync request on the logic context, but only after
 * the billing manager reports that it is restored; otherwise the request is dropped.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.withContext

internal class BillingSyncJob(
    private val manager: BillingManager,
    private val request: WebShopSyncRequest,
) {

    suspend fun execute() {
        if (!manager.isRestored()) {
            return
        }

        val controller = manager.host.getUiController()
        withContext(controller.deps.getContexts().logicContext.value) {
            controller.refresh(request)
        }
    }
}
