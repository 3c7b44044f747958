package pellevan.saykit.billing

import kotlinx.coroutines.flow.MutableSharedFlow
import pellevan.saykit.internal.AppServices

/**
 * Whether the player gave consent, for the whole app: read and written under LOCK, each change
 * announced on consentFlow. It starts from what storage kept.
 */
object ConsentState {
    @JvmField
    val LOCK = Any()

    @JvmField
    var hasConsent: Boolean = AppServices.storage.consentGiven

    @JvmField
    val consentFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
}
