package pellevan.saykit.internal

import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData
import pellevan.saykit.SayKitAdShownData
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.billing.RemoteConfigManager

/**
 * Interstitial and rewarded ads.
 */
class FullscreenAdManagerImpl {
    interface Dependencies {
        val remoteConfigService: RemoteConfigManager
    }

    val dependencies: Dependencies get() = TODO("ads")

    val interstitialShownFlow: Flow<SayKitAdShownData> get() = TODO("ads")
    val interstitialDisplayedFlow: Flow<SayKitAdDisplayedData> get() = TODO("ads")
    val interstitialRevenuePaidFlow: Flow<SayKitAdRevenuePaidData> get() = TODO("ads")
    val rewardedShownFlow: Flow<SayKitAdShownData> get() = TODO("ads")
    val rewardedDisplayedFlow: Flow<SayKitAdDisplayedData> get() = TODO("ads")
    val rewardedRevenuePaidFlow: Flow<SayKitAdRevenuePaidData> get() = TODO("ads")

    fun isInterstitialAvailable(place: String?, countdown: Duration): Boolean = TODO("ads")

    fun rewardedState(place: String?): RewardedState = TODO("ads")

    fun trackUnavailable(type: AdType, place: String): Unit = TODO("ads")

    fun showInterstitial(place: String?, countdown: Duration, force: Boolean, closedCallback: SayKitInterstitialClosedCallback?): Boolean = TODO("ads")

    fun showRewarded(place: String?, force: Boolean, closedCallback: SayKitRewardedClosedCallback?): Boolean = TODO("ads")
}
