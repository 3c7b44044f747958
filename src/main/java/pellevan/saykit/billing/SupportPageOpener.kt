/*
 * Opens the support page for one request by registering the callback on the shared services,
 * logging the request id and extra, then running the page lambda on the main context.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.withContext
import pellevan.saykit.SayKitSupportCallback

class SupportPageOpener (
    private val opener: SupportServices,
    private val callback: SayKitSupportCallback?,
    private val requestId: String,
    private val extra: String?,
) {
    suspend fun open() {
        // A null callback replaces, and so clears, any earlier one.
        opener.callback = callback
        (opener.delegate.logger as Logger).log("SupportPage", "open", "requestId=$requestId, extra=$extra")
        withContext(opener.delegate.coroutineContexts.mainContext.value) {
            SupportPageLambda(opener, requestId, extra).invoke()
        }
    }
}
