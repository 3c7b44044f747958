package pellevan.saykit.internal

import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKitSupportCallback
import pellevan.saykit.billing.SupportPageOpener

/**
 * Opens the support page; its result goes to the callback of that open.
 */
class SupportPageOpenerImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val idGenerator: () -> UUID
        val scope: CoroutineScope
        val supportServices: SupportServicesImpl
    }

    suspend fun open(callback: SayKitSupportCallback?, requestId: String, extra: String?) {
        SupportPageOpener(dependencies.supportServices.services, callback, requestId, extra).open()
    }
}
