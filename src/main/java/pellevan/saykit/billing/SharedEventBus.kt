/*
 * Pairs a shared event flow with a pending deep link slot for the billing manager.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.MutableSharedFlow
import pellevan.saykit.internal.BillingManagerImpl

internal class SharedEventBus(
    val delegate: BillingManagerImpl
) {

    /**
     * Has no replay or buffer, so emit suspends until every current subscriber takes the value,
     * and a value emitted with no subscribers is dropped.
     */
    @JvmField
    val events = MutableSharedFlow<Any?>()

    @JvmField
    var pendingDeepLink: DeepLinkData? = null
}
