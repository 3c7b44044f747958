/*
 * Validates a live server request, queues it on the shared live requests manager and starts the
 * manager's flush loop. A blank name or a missing callback is tracked as an analytics exception. A
 * blank name or the remote disable flag reports an error to the callback instead of queueing.
 */
package pellevan.saykit.billing

import pellevan.saykit.SayKitRequestLiveServerCallback
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.FlagHelper
import pellevan.shared.util.trimOrNullIfBlank

class LiveRequestAction(
    private val requestName: String,
    private val requestData: String?,
    private val callback: SayKitRequestLiveServerCallback?,
) {
    suspend fun run() {
        val manager = AppServices.liveRequestsManager as LiveRequestsManager
        val deps = manager.deps

        val trimmedName = requestName.trimOrNullIfBlank

        if (trimmedName == null) {
            deps.analytics.track(name = "sk_exception", strParam1 = "RequestName is null or empty")
            if (callback != null) {
                manager.notifyError(callback)
            }
            return
        }

        // Without a callback, nothing is queued and no error can be delivered, so the request ends
        // after tracking.
        if (callback == null) {
            deps.analytics.track(name = "sk_exception", strParam1 = "OnRequestResult is null", strParam2 = trimmedName)
        } else if (FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_live_request)) {
            manager.notifyError(callback)
        } else {
            // Request data is trimmed as well, and blank data is queued as null.
            manager.pendingRequests.add(LiveServerRequest(trimmedName, requestData.trimOrNullIfBlank, callback))
            manager.runFlushLoop()
        }
    }
}
