/*
 * Routes each rewarded ad event to a reaction on the FullscreenAdManagerImpl owner. The owner's
 * fields rewardGranted, rewardedClickCount, rewardedPlacement, rewardedAds, currentAd,
 * rewardedStartTime and rewardedClosedCallback hold the state of the current rewarded show. Loads
 * and reloads update ad settings and send analytics. A display records its start time, load state
 * and history, then emits to the displayed and shown flows. A display failure resets the show
 * state, then either retries through another ad unit or notifies the closed callback and reloads.
 */
package pellevan.saykit.billing

import kotlin.time.Duration
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdShownData
import pellevan.saykit.internal.AdType
import pellevan.saykit.internal.FlagHelper
import pellevan.saykit.internal.FullscreenAdManagerImpl

internal class RewardedAdEventHandler(private val owner: FullscreenAdManagerImpl) {
    /**
     * LoadFailedEvent gets no action here, unlike LoadFailed and LoadFailedWithAdEvent, which have
     * their own handlers.
     */
    suspend fun handle(event: AdEvent2) {
        when (event) {
            is LoadedEvent -> onLoaded(event.info)
            is DisplayedEvent -> onDisplayed(event.info, event.placements, event.shownAt)
            is ReloadEvent -> onReload(event.previous, event.info)
            is RevenueEvent -> owner.onRewardedPaid(event.info, event.value)
            is HiddenEvent -> owner.onRewardedClosed(event.info, event.hiddenAt)
            is RewardedReceivedEvent -> {
                // Marks the reward as granted for this show; onDisplayFailed sets it back to
                // false.
                owner.rewardGranted = true
                owner.dependencies.analytics.trackEvent(
                    "rewarded_received",
                    strParam1 = event.info.buildRequest(owner.rewardedAds[event.info.ad.getAdUnitId()])
                )
            }
            is DisplayFailedEvent -> onDisplayFailed(event.error, event.info, event.failedAt)
            is ClickEvent -> {
                // Counted on every click event, even when no rewarded display is being tracked.
                owner.rewardedClickCount++
            }
            is LoadFailedEvent -> {}
            is LoadFailed -> onLoadFailed(event.error, event.loadingTime, event.isFetchCompleted)
            is LoadFailedWithAdEvent -> onLoadFailedWithAd(event.error, event.info)
        }
    }

    private fun onLoaded(info: AdInfo) {
        owner.dependencies.adSettings.onLoaded(AdType.Rewarded)

        // The local copy allows the null smart cast. inWholeSeconds truncates, so a request at 2s
        // and a load at 7.9s reports 5. With no request time, it reports 0.
        val requestedAt = info.requestedAt
        owner.dependencies.analytics.trackEvent(
            "rewarded_loaded",
            param1 = if (requestedAt != null) (info.loadedAt - requestedAt).inWholeSeconds else 0L,
            strParam1 = info.buildRequest(counters = owner.dependencies.adSettings.counters(AdType.Rewarded))
        )
    }

    private fun onReload(oldInfo: AdInfo?, newInfo: AdInfo) {
        // Seconds since the replaced ad loaded, taken from timeDiffer; Duration.ZERO when there
        // was no previous ad.
        val loadingTime = if (oldInfo != null) owner.dependencies.timeDiffer.getDiff(oldInfo.loadedAt) else Duration.ZERO
        owner.dependencies.analytics.trackEvent(
            "rewarded_reloaded",
            1L, loadingTime.inWholeSeconds, 0L,
            newInfo.buildRequest(),
            if (oldInfo != null) oldInfo.buildRequest() else null
        )
    }

    private fun onDisplayed(info: AdInfo, placements: ShowRequest?, shownAt: Duration) {
        // The start time of this show; onDisplayFailed resets it to Duration.ZERO.
        owner.rewardedStartTime = shownAt
        // Passes the load state the shown unit's id together with every ad currently loaded in the
        // cache.
        owner.rewardedCache.loadState.markShown(
            info.ad.getAdUnitId(),
            owner.rewardedCache.getAllLoadedAds()
        )

        owner.dependencies.adSettings.onShown(AdType.Rewarded)
        owner.dependencies.adsHistory.save(AdType.Rewarded, info)

        // This unit's entry in rewardedAds may be null, in which case buildRequest receives null.
        val currentAd = owner.rewardedAds[info.ad.getAdUnitId()]
        owner.dependencies.analytics.trackEvent(
            "rewarded_imp",
            strParam1 = info.buildRequest(currentAd, owner.dependencies.adSettings.counters(AdType.Rewarded)),
            strParam2 = owner.rewardedPlacement
        )

        val lostTracker = owner.dependencies.interstitialLostTracker
        lostTracker.dependencies.logger.log("[AdInterstitialLostTracker][rewardedShown]")
        // The tracker's flags are set only while the remote disable_interstitial_lost flag is off;
        // the log line above is written either way.
        if (!FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_interstitial_lost)) {
            lostTracker.rewardedShown = true
            lostTracker.rewardedShownAt = lostTracker.dependencies.currentDuration.value
        }

        owner.onAdDisplayed(
            info.ad.adFormat,
            info.ad.getAdUnitId(),
            info.ad.getNetworkName(),
            placements?.placement,
            AdRevenueCalculator.revenue(info.ad)
        )
        owner.rewardedDisplayedFlow.emitValue(SayKitAdDisplayedData(
            info.ad.getAdUnitId(),
            AdRevenueCalculator.revenue(info.ad),
            info.ad.getNetworkName(),
            info.ad.getCreativeId()
        ))
        owner.rewardedShownFlow.emitValue(SayKitAdShownData(owner.shownTime(), info.ad.getNetworkName(), info.ad.getCreativeId()))
    }

    private fun onLoadFailedWithAd(
        err: ErrorInfo,
        info: AdInfo
    ) {
        // Reports the seconds since the replaced ad had loaded, with the error description before
        // the request description.
        owner.dependencies.analytics.trackEvent(
            "rewarded_reload_failed",
            1L, owner.dependencies.timeDiffer.getDiff(info.loadedAt).inWholeSeconds, 0L,
            err.describe(),
            info.buildRequest()
        )
    }

    private fun onLoadFailed(err: ErrorInfo, loadingTime: Duration, isLastNetwork: Boolean) {
        owner.dependencies.analytics.trackEvent(
            "rewarded_error",
            loadingTime.inWholeSeconds, 0L, 0L,
            err.describe()
        )
        // A reload is requested only when the event's isFetchCompleted flag is true; otherwise
        // only the error is tracked.
        if (isLastNetwork) owner.reloadAd(false, false, AdType.Rewarded)
    }

    private fun onDisplayFailed(err: ErrorInfo, info: AdInfo, failedAt: Duration) {
        owner.rewardedCache.loadState.counts.put(info.ad.getAdUnitId(), 0)
        // The placement and the failed unit's entry are read before the reset below clears them,
        // so the retry and the failure report can still use them.
        val prevPlacement = owner.rewardedPlacement
        val prevFailedAd = owner.rewardedAds[info.ad.getAdUnitId()]

        // Reset the rewarded show state
        owner.rewardedClickCount = 0
        owner.rewardedPlacement = null
        owner.rewardGranted = false
        owner.currentAd = null
        owner.rewardedAds.clear()
        owner.rewardedStartTime = Duration.ZERO

        // A cross-unit retry needs a non-fatal error, an ad with no crossUnitSource and the remote
        // flag on. showRewarded is called only when the flag is on. If it returns true, the
        // failure is not tracked and the callback stays untouched.
        if (info.crossUnitSource == null && !err.isFatal()) {
            if (FlagHelper.isEnabled(RemoteConfigManager.config.ads_settings.cross_ad_unit_ad_enabled) &&
                owner.showRewarded(prevPlacement, true, owner.rewardedClosedCallback)
            ) {
                return
            }
        }

        owner.dependencies.analytics.trackEvent(
            "rewarded_failed",
            strParam1 = err.describe(),
            strParam2 = info.buildRequest(prevFailedAd)
        )
        // The callback is told the show failed with false and then cleared, so later events cannot
        // invoke it again.
        owner.invokeRewardedClosedCallback(false, owner.rewardedClosedCallback)
        owner.rewardedClosedCallback = null
        // The second reloadAd argument is true only for ads whose origin is Primary; for any other
        // origin it is false.
        val retryNow = info.origin == AdNetworkTypes.Primary
        owner.reloadAd(true, retryNow, AdType.Rewarded)
    }
}
