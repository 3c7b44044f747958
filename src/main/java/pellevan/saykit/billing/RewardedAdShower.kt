/*
 * Shows the host's rewarded ad on the given activity. When the reward callback fires, it emits a
 * RewardedReceivedEvent for the ad the host finds under "onUserEarnedReward" into the host's
 * reward events.
 */
package pellevan.saykit.billing

import android.app.Activity
import com.google.android.gms.ads.rewarded.RewardItem

internal class RewardedAdShower(
    private val host: RewardedAdHost,
    private val activity: Activity,
) {
    fun show() {
        // Nothing is shown while the host holds no rewarded ad.
        val ad = host.rewardedAd ?: return

        ad.show(activity) { reward ->
            emitRewardEarned(host, reward)
        }
    }

    companion object {
        @JvmStatic
        fun emitRewardEarned(host: RewardedAdHost, reward: RewardItem) {
            val ad = host.findAd("onUserEarnedReward") ?: return
            val event = RewardedReceivedEvent(ad)
            host.rewardEvents.tryEmit(event)
        }
    }
}
