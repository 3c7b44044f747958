package pellevan.saykit.billing

import pellevan.saykit.SayKitRequestLiveServerCallback

/**
 * Requests to the live server, as SayKit.requestLiveServer makes them: the callback gets onSuccess
 * with the server's answer or onError, once.
 */
interface LiveRequestsApi {
    suspend fun request(name: String, json: String?, callback: SayKitRequestLiveServerCallback?)
}
