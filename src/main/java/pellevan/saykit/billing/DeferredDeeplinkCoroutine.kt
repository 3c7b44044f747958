package pellevan.saykit.billing

import android.net.Uri
import pellevan.saykit.internal.AppServices

/**
 * Hands a deferred deep link from the attribution SDK to SayKit's deep link handling.
 */
internal class DeferredDeeplinkCoroutine(gateway: AdjustGateway, private val uri: Uri) {
    suspend operator fun invoke() {
        AppServices.deepLinkHandler.handleUri(uri)
    }
}
