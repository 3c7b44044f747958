/*
 * Hides the banner once the ad manager confirms initialization, rate-limits the hide_banner
 * analytics event, and clears the show request and visibility state unless remote config disables
 * banners.
 */
package pellevan.saykit.billing

import kotlin.time.Duration.Companion.seconds
import pellevan.saykit.internal.AdManagerImpl

/**
 * The hide_banner event goes at most once in this interval.
 */
val HIDE_BANNER_TRACK_INTERVAL = 60.seconds

class HideBannerAction(private val adManager: AdManagerImpl) {
    suspend operator fun invoke() {
        if (adManager.ensureInitialized("hideBanner")) {
            val bannerManager = adManager.deps.bannerManager
            val now = bannerManager.deps.currentDuration.value
            // The hide event is tracked at most once per interval.
            if (now - bannerManager.lastHideTrackedAt > HIDE_BANNER_TRACK_INTERVAL) {
                // The time is stamped before tracking, so any hide within the interval is skipped:
                // with the last event at 10s and now at 50s, the gap is 40s, so nothing is sent.
                bannerManager.lastHideTrackedAt = now
                bannerManager.deps.tracker.trackEvent("hide_banner")
            }
            // With banners disabled, the show and visibility flags are left as they are.
            if (!bannerManager.deps.remoteConfig.config.disableBanner) {
                bannerManager.isShowRequested = false
                val coordinator = bannerManager.bannerState
                coordinator.deps.logger.log("[AdBannerCoordinator][hide]")
                coordinator.isShown = false
                coordinator.visibility.value = false
            }
        }
    }
}
