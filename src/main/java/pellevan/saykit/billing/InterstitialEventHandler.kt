/*
 * Turns each interstitial ad event into analytics calls and updates to the shared mutable state of
 * FullscreenAdManagerImpl, such as its placement, current ad, caches, callbacks, start times and
 * click count. handle is the only entry point. Each branch reads and writes the manager's fields
 * directly, so the order of steps inside a branch matters. A display failure resets the per-ad
 * state and may retry through a cross-ad-unit show. On the last waterfall step it fires the closed
 * callback and reloads. A successful display records the history and load state, then emits to the
 * displayed and shown flows.
 */
package pellevan.saykit.billing

import kotlin.time.Duration
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdShownData
import pellevan.saykit.internal.AdType
import pellevan.saykit.internal.FlagHelper
import pellevan.saykit.internal.FullscreenAdManagerImpl

/**
 * Handles interstitial load, show and dismiss events for FullscreenAdManagerImpl.
 */
internal class InterstitialEventHandler(
    private val manager: FullscreenAdManagerImpl,
) {
    suspend fun handle(event: AdEvent2) {
        // RewardedReceivedEvent and unlisted event types are ignored.
        when (event) {
            is LoadFailed -> {
                val error = event.error
                val duration = event.loadingTime
                // A reload is requested only when the fetch completed; otherwise the failure is
                // only tracked.
                val shouldReload = event.isFetchCompleted

                manager.dependencies.analytics.trackEvent(
                    "interstitial_error",
                    param1 = duration.inWholeSeconds,
                    strParam1 = error.describe(),
                )
                if (shouldReload) {
                    manager.reloadAd(false, false)
                }
            }

            is RewardedReceivedEvent -> Unit
            is LoadedEvent -> {
                val adInfo = event.info

                manager.dependencies.adSettings.onLoaded(AdType.Interstitial)

                // Load time is truncated to whole seconds: requested at 2.0s and loaded at 5.7s
                // reports 3. It reports 0 when requestedAt is unknown. The counts are read after
                // adSettings.onLoaded, so they include this load.
                manager.dependencies.analytics.trackEvent(
                    "interstitial_loaded",
                    param1 = adInfo.requestedAt?.let { adInfo.loadedAt - it }?.inWholeSeconds ?: 0L,
                    strParam1 = adInfo.buildRequest(
                        counters = manager.dependencies.adSettings.counters(AdType.Interstitial),
                    ),
                )
            }

            is ReloadEvent -> {
                val adInfo = event.info
                val oldAd = event.previous

                // Seconds since the previous ad loaded, or 0 when there was no previous ad.
                val elapsed = if (oldAd != null) {
                    manager.dependencies.timeDiffer.getDiff(oldAd.loadedAt)
                } else {
                    Duration.ZERO
                }
                manager.dependencies.analytics.trackEvent(
                    "interstitial_reloaded",
                    param1 = 1L,
                    param2 = elapsed.inWholeSeconds,
                    strParam1 = adInfo.buildRequest(),
                    strParam2 = oldAd?.let { it.buildRequest() },
                )
            }

            is LoadFailedWithAdEvent -> {
                val error = event.error
                val adInfo = event.info

                // Elapsed time is measured from when the ad that is still held was loaded.
                val elapsed = manager.dependencies.timeDiffer.getDiff(adInfo.loadedAt)
                manager.dependencies.analytics.trackEvent(
                    "interstitial_reload_failed",
                    param1 = 1L,
                    param2 = elapsed.inWholeSeconds,
                    strParam1 = error.describe(),
                    strParam2 = adInfo.buildRequest(),
                )
            }

            is DisplayFailedEvent -> {
                val error = event.error
                val adInfo = event.info

                // In replacement mode, the load state of the rewarded cache is reset instead of
                // the interstitial cache's.
                val isRewarded = manager.replacementMode
                val loader = if (isRewarded) {
                    manager.rewardedCache
                } else {
                    manager.interstitialCache
                }
                loader.loadState.counts[adInfo.ad.getAdUnitId()] = 0

                val currentPlacement = manager.interstitialPlacement
                // Read before interstitialAds may be cleared below, so the failure data can still
                // include this entry.
                val failedAd = manager.interstitialAds[adInfo.ad.getAdUnitId()]
                val waterfall = adInfo.waterfall
                // With no waterfall, or at its final step, this is the last placement. With 3
                // steps, index 2 is last, while index 1 keeps the state for the next step.
                val isLastPlacement = waterfall == null || waterfall.index == waterfall.steps.size - 1

                manager.clickCount = 0

                // Shared ad state is cleared only when no further waterfall step remains.
                if (isLastPlacement) {
                    manager.interstitialPlacement = null
                    manager.currentAd = null
                    manager.interstitialAds.clear()
                }
                if (manager.replacementMode) {
                    manager.rewardedStartTime = Duration.ZERO
                } else {
                    manager.interstitialStartTime = Duration.ZERO
                }

                // The cross-ad-unit retry applies only to non-waterfall ads with non-fatal errors,
                // and only when the remote flag is on. If that show succeeds, the handler returns
                // early and skips the failure tracking, the callback and the reload.
                if (adInfo.waterfall == null && !error.isFatal()) {
                    if (FlagHelper.isEnabled(
                            RemoteConfigManager.config.ads_settings.cross_ad_unit_ad_enabled
                        )
                    ) {
                        if (manager.replacementMode) {
                            val shown = manager.showRewarded(manager.rewardedPlacement, true, manager.rewardedClosedCallback)
                            if (shown) return
                        } else {
                            val shown = manager.showInterstitial(
                                currentPlacement, manager.interstitialTimeout, true, manager.interstitialClosedCallback,
                            )
                            if (shown) return
                        }
                    }
                }

                // Uses the failedAd captured before clearing, so the ad data survives even on the
                // last placement.
                val adData = adInfo.buildRequest(failedAd)

                manager.dependencies.analytics.trackEvent("interstitial_failed", strParam1 = error.describe(), strParam2 = adData)

                // Earlier waterfall steps leave the closed callback in place for the next step.
                // Only the last one invokes it, clears it and reloads.
                if (isLastPlacement) {
                    if (manager.replacementMode) {
                        manager.invokeRewardedClosedCallback(false, manager.rewardedClosedCallback)
                        manager.rewardedClosedCallback = null
                    } else {
                        // Exceptions from the callback are recorded and tracked, not thrown, so
                        // the callback is still cleared and the reload still runs.
                        try {
                            manager.interstitialClosedCallback?.onInterstitialClosed()
                        } catch (e: Throwable) {
                            manager.dependencies.crashlytics.recordException(e)
                            manager.dependencies.analytics.trackEvent(
                                "sk_exception",
                                strParam1 = "[AdManagerFullscreen][callInterstitialClosedCallback]",
                                strParam2 = e.message,
                            )
                        }
                        manager.interstitialClosedCallback = null
                    }

                    // The second argument is true only when the failed ad came from the Primary
                    // network.
                    manager.reloadAd(true, adInfo.origin == AdNetworkTypes.Primary)
                }
            }

            is DisplayedEvent -> {
                val adInfo = event.info
                manager.interstitialStartTime = event.shownAt

                // Called before counters are read for the impression data below, so those counts
                // include this show.
                manager.dependencies.adSettings.onShown(AdType.Interstitial)

                val loader = if (manager.replacementMode) {
                    manager.rewardedCache
                } else {
                    manager.interstitialCache
                }
                // The shown ad unit's load state is updated using the full set of ads currently
                // loaded in the selected cache.
                loader.loadState.markShown(adInfo.ad.getAdUnitId(), loader.getAllLoadedAds())

                manager.dependencies.adsHistory.save(AdType.Interstitial, adInfo)

                // The interstitialAds entry for this ad unit, which may be null, is folded into
                // the impression data.
                val failedAd = manager.interstitialAds[adInfo.ad.getAdUnitId()]
                val eventAdData = adInfo.buildRequest(failedAd, manager.dependencies.adSettings.counters(AdType.Interstitial))

                manager.dependencies.analytics.trackEvent(
                    "interstitial_imp",
                    strParam1 = eventAdData,
                    strParam2 = manager.interstitialPlacement,
                )

                manager.dependencies.interstitialLostTracker.onInterstitialShown()

                // Revenue is computed from the ad itself, separately for this call and for the
                // displayed flow.
                manager.onAdDisplayed(adInfo.ad.adFormat, adInfo.ad.getAdUnitId(), adInfo.ad.getNetworkName(), manager.interstitialPlacement, AdRevenueCalculator.revenue(adInfo.ad))

                // The displayed flow is emitted before the shown flow. The shown flow uses
                // manager.shownTime() rather than event.shownAt.
                manager.interstitialDisplayedFlow.emitValue(
                    SayKitAdDisplayedData(
                        adInfo.ad.getAdUnitId(),
                        AdRevenueCalculator.revenue(adInfo.ad),
                        adInfo.ad.getNetworkName(),
                        adInfo.ad.getCreativeId(),
                    ),
                )
                manager.interstitialShownFlow.emitValue(SayKitAdShownData(manager.shownTime(), adInfo.ad.getNetworkName(), adInfo.ad.getCreativeId()))
            }

            is RevenueEvent -> manager.onInterstitialPaid(event.info, event.value)
            is ClickEvent -> {
                // The count only grows here and goes back to 0 when a display fails.
                manager.clickCount++
            }
            is HiddenEvent -> manager.onInterstitialClosed(event.info, event.hiddenAt)
            else -> Unit
        }
    }
}
