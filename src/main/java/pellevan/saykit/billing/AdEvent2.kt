package pellevan.saykit.billing

import kotlin.time.Duration
import pellevan.shared.platform.CurrentDuration

/**
 * What happens to an ad of a loader: loads and their failures, the show with its revenue, reward
 * and close. Times are AppServices.currentDuration values; Java takes them from the clock itself
 * (it can't pass a Duration).
 */
sealed interface AdEvent2

data class LoadedEvent(val info: AdInfo) : AdEvent2

data class LoadFailedEvent(val error: ErrorInfo) : AdEvent2, BannerLoadResult

/**
 * The loader lost the ad it held: its refresh failed.
 */
data class LoadFailedWithAdEvent(val error: ErrorInfo, val info: AdInfo) : AdEvent2

/**
 * The SDK replaced an expired ad with a new one.
 */
data class ReloadEvent(val previous: AdInfo?, val info: AdInfo) : AdEvent2

data class DisplayedEvent(val info: AdInfo, val placements: ShowRequest?, val shownAt: Duration) : AdEvent2 {
    constructor(info: AdInfo, placements: ShowRequest?, clock: CurrentDuration) : this(info, placements, clock.value)
}

data class DisplayFailedEvent(val error: ErrorInfo, val info: AdInfo, val failedAt: Duration) : AdEvent2 {
    /**
     * A banner's display failure: its ad, as a banner's SDK reports it.
     */
    constructor(error: ErrorInfo, ad: Ad) : this(error, AdInfo(ad, EmptyOptions(), null, Duration.ZERO, null, null, null, null, null), Duration.ZERO)
}

/**
 * The revenue one impression paid, in USD.
 */
data class RevenueEvent(val info: AdInfo, val value: Double) : AdEvent2

data class RewardedReceivedEvent(val info: AdInfo) : AdEvent2

data class HiddenEvent(val info: AdInfo, val hiddenAt: Duration) : AdEvent2 {
    constructor(info: AdInfo, clock: CurrentDuration) : this(info, clock.value)
}
