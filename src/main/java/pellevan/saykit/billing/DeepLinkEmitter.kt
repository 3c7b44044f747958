/*
 * Routes an incoming deep link: emitted on the shared bus's event flow at once while the app is
 * foregrounded, otherwise stored as the bus's pending link; each case is logged first.
 */
package pellevan.saykit.billing

internal class DeepLinkEmitter(
    private val linkMonitor: SharedEventBus,
) {
    suspend operator fun invoke(link: DeepLinkData) {
        if (linkMonitor.delegate.appLifecycle.foregrounded.value) {
            BillingLogger.log(
                linkMonitor.delegate.logger,
                "WebShopReturnMonitor",
                "onApplicationCreated",
                "Deep link received. Emitting it. ($link)",
            )
            linkMonitor.events.emit(link)
        }
        else {
            BillingLogger.log(
                linkMonitor.delegate.logger,
                "WebShopReturnMonitor",
                "onApplicationCreated",
                "Deep link received. Waiting for resumption. ($link)",
            )
            // Only one link is held here, so a newer link replaces one not yet taken.
            linkMonitor.pendingDeepLink = link
        }
    }
}
