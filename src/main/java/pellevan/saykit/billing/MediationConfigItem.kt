package pellevan.saykit.billing

import kotlin.time.Duration

/**
 * One entry of ads_groups: how long after the start, the first start of the app and the last
 * interstitial or rewarded ad the interstitials of its places are skipped (seconds).
 */
data class MediationConfigItem(
    val name: String? = null,
    val skipAfterStart: SkipDuration = SkipDuration(Duration.ZERO),
    val skipAfterFirstAppStart: SkipDuration = SkipDuration(Duration.ZERO),
    val skipAfterInterstitial: SkipDuration = SkipDuration(Duration.ZERO),
    val skipAfterRewarded: SkipDuration = SkipDuration(Duration.ZERO),
    val smartEnabled: BoolFlag = BoolFlag.FALSE,
    val timers: List<Int>? = null,
)
