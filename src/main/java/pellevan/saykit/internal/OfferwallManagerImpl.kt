package pellevan.saykit.internal

import pellevan.saykit.SayKitOfferwallRewardReceivedCallback

class OfferwallManagerImpl {
    var rewardReceivedCallback: SayKitOfferwallRewardReceivedCallback?
        get() = TODO("purchases")
        set(value) = TODO("purchases")

    suspend fun show(placement: String?): Unit = TODO("purchases")

    suspend fun show(placement: String?, noAds: Boolean): Unit = TODO("purchases")
}
