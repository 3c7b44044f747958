package pellevan.saykit.internal

import pellevan.saykit.SayKitRequestLiveServerCallback

class LiveRequestsService {
    suspend fun request(name: String, json: String?, callback: SayKitRequestLiveServerCallback?): Unit = TODO("support")
}
