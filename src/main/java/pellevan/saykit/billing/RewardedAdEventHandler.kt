package pellevan.saykit.billing

import kotlin.time.Duration
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitAdDisplayedData

/**
 * Dispatches each rewarded ad event to the matching step and keeps the owner's rewarded show state
 * in step with it.
 */
class RewardedAdEventHandler(private val owner: AdManagerFullscreen) {
    suspend fun handle(event: AdEvent2) {
        when (event) {
            is LoadedEvent -> onLoaded(event.info)
            is DisplayedEvent -> onDisplayed(event.info, event.placements, event.shownAt)
            is ReloadEvent -> onReload(event.previous, event.info)
            is RevenueEvent -> owner.onRewardedClosed(event.info, event.details)
            is HiddenEvent -> owner.onRewardedClosed(event.info, event.details)
            is RewardedReceivedEvent -> {
                // Set before logging; only a display failure clears it back to false.
                owner.rewardGranted = true
                owner.deps.getClock().logEvent(
                    "rewarded_received", null, false, null, null, null, 0L, 0L, 0L,
                    event.info.buildRequest(owner.rewardedAds[event.info.ad.getAdUnitId()])
                )
            }
            is DisplayFailedEvent -> onDisplayFailed(event.error, event.info, event.impressionDuration)
            is TimerEvent -> {
                // Counted on every timer event, even when no rewarded display is being tracked.
                owner.rewardedClickCount++
                val tracker = owner.deps.getWebView() as InterstitialTracker
                if (tracker.isEnabled()) {
                    val displayInfo = tracker.current
                    // Leaves clickTime alone when the tracked display belongs to another ad type.
                    if (displayInfo != null && displayInfo.type == AdType.Rewarded) {
                        displayInfo.clickTime = event.elapsed
                    }
                }
            }
            is LoadFailedEvent -> {}
            is LoadFailed -> onLoadFailed(event.error, event.loadingTime, event.isLastNetwork)
            is LoadFailedWithAdEvent -> onLoadFailedWithAd(event.error, event.info)
        }
    }

    private fun onLoaded(info: AdInfo2) {
        (owner.deps.getRequests() as AdRequestTracker).onAdLoaded(AdType.Rewarded)

        (owner.deps.getRegistry() as AdRegistry).register(info.ad)

        val requests = owner.deps.getRequests() as AdRequestTracker
        // The request settings are captured once here and stored with the loaded state, so later
        // settings changes do not alter them.
        val adConfigSnapshot = AdConfigSnapshot(
            adRequestTimeout = requests.adRequestTimeout,
            maxRetryDuration = requests.maxRetryDuration,
            retryQueueTimeout = requests.retryQueueTimeout,
            retryQueueMaxLength = requests.retryQueueMaxLength,
        )

        // With no request time the load time is logged as 0; requested at 2s and loaded at 7.9s
        // logs 5, since whole seconds truncate.
        val requestedAt = info.requestedAt
        owner.deps.getClock().logEvent(
            "rewarded_loaded", null, false, null, null, null,
            if (requestedAt != null) (info.loadedAt - requestedAt).inWholeSeconds else 0L, 0L, 0L,
            info.buildRequest(
                null, false, false, false, null, null, null,
                adConfigSnapshot.adRequestTimeout, adConfigSnapshot.maxRetryDuration
            )
        )

        val loadReporter = owner.deps.getLoadReporter() as LoadReporter
        // Run in the reporter's scope so handling this event does not wait for the report.
        loadReporter.deps.getCoroutineScope().launch {
            loadReporter.report(
                AdType.Rewarded, info,
                adConfigSnapshot.adRequestTimeout, adConfigSnapshot.maxRetryDuration
            )
        }

        (owner.deps.getState() as AdStateStore).setLoaded(
            RewardedLoadedState(
            type = AdType.Rewarded,
            info = info,
            reloading = false,
            configSnapshot = adConfigSnapshot,
        ))
    }

    private fun onReload(oldInfo: AdInfo2?, newInfo: AdInfo2) {
        val requests = owner.deps.getRequests() as AdRequestTracker
        val oldConfigSnapshot = AdConfigSnapshot(
            adRequestTimeout = requests.adRequestTimeout,
            maxRetryDuration = requests.maxRetryDuration,
            retryQueueTimeout = requests.retryQueueTimeout,
            retryQueueMaxLength = requests.retryQueueMaxLength,
        )
        // Measures how long the old ad was held; zero when nothing was loaded before.
        val loadingTime = if (oldInfo != null) owner.deps.getTimeDiffer().getDiff(oldInfo.loadedAt) else Duration.ZERO
        owner.deps.getClock().logEvent(
            "rewarded_reloaded", null, false, null, null, null,
            1L, loadingTime.inWholeSeconds, 0L,
            newInfo.buildRequest(),
            if (oldInfo != null) oldInfo.buildRequest() else null
        )
        (owner.deps.getState() as AdStateStore).setLoaded(RewardedLoadedState(
            type = AdType.Rewarded,
            info = newInfo,
            reloading = true,
            configSnapshot = oldConfigSnapshot,
        ))
    }

    private fun onDisplayed(info: AdInfo2, placements: AdPlacesInfo?, shownAt: Duration) {
        (owner.deps.getEvents() as AdSource).counters.update(
            info.ad.getAdUnitId(),
            (owner.deps.getEvents() as AdSource).loadedAds()
        )

        // Read before the display bookkeeping below so the billing tracker gets the time at which
        // handling began.
        val rewardedTime = owner.deps.getCurrentDuration().value

        (owner.deps.getRequests() as AdRequestTracker).onAdDisplayed(AdType.Rewarded, false)
        (owner.deps.getStorage() as AdDisplayStorage).save(AdType.Rewarded, info)

        // Ads still loaded for other ad units; the one just shown is left out by unit id.
        val newPreviousAds = (owner.deps.getEvents() as AdSource).loadedAds().filter {
            it.ad.getAdUnitId() != info.ad.getAdUnitId()
        }

        val requests = owner.deps.getRequests() as AdRequestTracker
        val adConfigSnapshot = AdConfigSnapshot(
            adRequestTimeout = requests.adRequestTimeout,
            maxRetryDuration = requests.maxRetryDuration,
            retryQueueTimeout = requests.retryQueueTimeout,
            retryQueueMaxLength = requests.retryQueueMaxLength,
        )
        val currentAd = owner.rewardedAds[info.ad.getAdUnitId()]
        owner.deps.getClock().logEvent(
            "rewarded_imp", null, false, null, null, null, 0L, 0L, 0L,
            info.buildRequest(
                currentAd, false, false, false, null, newPreviousAds, placements,
                adConfigSnapshot.retryQueueTimeout, adConfigSnapshot.retryQueueMaxLength
            ),
            owner.rewardedPlacement
        )
        (owner.deps.getAds() as AdRevenueTracker).addRevenue(AdRevenueCalculator.revenue(info.ad))
        (owner.deps.getBilling() as BillingTracker).onAdShown(true, rewardedTime, AdRevenueCalculator.revenue(info.ad))
        (owner.deps.getState() as AdStateStore).setShown(RewardedShownState(
            AdType.Rewarded, info, null, adConfigSnapshot))
        (owner.deps.getHttp() as AdShowNotifier).notifyShown(AdType.Rewarded, null)

        val lostTracker = owner.deps.getLogger() as InterstitialLostTracker
        (lostTracker.deps.getDebugLog() as DebugLog).log("[AdInterstitialLostTracker][rewardedShown]")
        // The log line is always written; the shown flag and time are only set while the remote
        // switch is off.
        if (!RemoteConfigManager.config.runtime.disable_interstitial_lost.asFlag) {
            lostTracker.rewardedShown = true
            lostTracker.rewardedShownAt = lostTracker.deps.getCurrentDuration().value
        }

        val tracker = owner.deps.getWebView() as InterstitialTracker
        if (tracker.isEnabled()) {
            // Read back by TimerEvent to stamp the click time.
            tracker.current = InterstitialDisplayInfo(AdType.Rewarded, info, shownAt)
        }

        owner.reportAdImpression(
            info.ad.getPlacementId(),
            info.ad.getAdUnitId(),
            info.ad.getNetworkName(),
            info.ad.getFormat(),
            AdRevenueCalculator.revenue(info.ad)
        )
        owner.rewardedEventsFlow.emitValue(SayKitAdDisplayedData(
            info.ad.getAdUnitId(),
            AdRevenueCalculator.revenue(info.ad),
            info.ad.getNetworkName(),
            info.ad.getCreativeId()
        ))
    }

    private fun onLoadFailedWithAd(
        err: AdReloadError,
        info: AdInfo2
    ) {
        owner.deps.getClock().logEvent(
            "rewarded_reload_failed", null, false, null, null, null,
            1L, owner.deps.getTimeDiffer().getDiff(info.loadedAt).inWholeSeconds, 0L,
            err.withCategory(),
            info.buildRequest()
        )
    }

    private fun onLoadFailed(err: AdError, loadingTime: Duration, isLastNetwork: Boolean) {
        owner.deps.getClock().logEvent(
            "rewarded_error", null, false, null, null, null,
            loadingTime.inWholeSeconds, 0L, 0L,
            err.withCategory()
        )
        // A new request is made only once the last network has failed.
        if (isLastNetwork) owner.deps.getCoroutineScope().launch { owner.requestAds(false, false) }
    }

    private fun onDisplayFailed(err: AdError, info: AdInfo2, impressionDuration: Duration) {
        (owner.deps.getEvents() as AdSource).counters.counts.put(info.ad.getAdUnitId(), 0)
        // Both are read before the reset below clears the placement and the ad map.
        val prevAd = owner.rewardedPlacement
        val prevFailedAd = owner.rewardedAds[info.ad.getAdUnitId()]

        // Reset the rewarded show state
        owner.interstitialWinsCount = 0
        owner.rewardedClickCount = 0
        owner.rewardedPlacement = null
        owner.rewardGranted = false
        owner.currentAd = null
        owner.rewardedAds.clear()
        owner.rewardedStartTime = Duration.ZERO
        // Cancels any pending show timeout so it cannot fire for this failed show.
        val watchdog = owner.deps.getDispatcher() as ShowWatchdog
        watchdog.timeoutJob?.cancel()
        watchdog.timeoutJob = null
        watchdog.startedAt = Duration.ZERO
        watchdog.elapsed = Duration.ZERO
        watchdog.fired = false

        // A cross-unit retry is tried once, for non-fatal errors on an ad that is not itself a
        // cross-unit fallback, so retries do not chain.
        if (info.crossUnitSource == null && !err.isFatal()) {
            if (RemoteConfigManager.config.ads_settings.cross_ad_unit_ad_enabled.asFlag &&
                owner.showRewarded(prevAd, true, owner.rewardedClosedCallback)
            ) {
                // The retry took over the close callback, so no failure is logged and the callback
                // is not called here.
                return
            }
        }

        owner.deps.getClock().logEvent(
            "rewarded_failed", null, false, null, null, null, 0L, 0L, 0L,
            err.withCategory(),
            info.buildRequest(prevFailedAd)
        )
        val rewardedAdType = AdType.Rewarded
        (owner.deps.getState() as AdStateStore).clear(rewardedAdType)
        (owner.deps.getWebView() as InterstitialTracker)
            .takeIf { it.isEnabled() }?.report(
                type = rewardedAdType,
                trigger = "display_failed",
                impressionDuration = impressionDuration
            )
        // Cleared right after the call so the callback runs at most once for this show.
        owner.invokeRewardedClosedCallback(false, owner.rewardedClosedCallback)
        owner.rewardedClosedCallback = null
        // Only an ad from the primary network asks for an immediate retry.
        val retryNow = info.origin == AdNetworkTypes.Primary
        owner.deps.getCoroutineScope().launch {
            owner.requestAds(true, retryNow)
        }
    }
}
