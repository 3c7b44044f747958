package pellevan.saykit.billing

import kotlin.time.Duration
import pellevan.saykit.SayKitAdDisplayedData

/**
 * Handles interstitial load, show and dismiss events for RewardedAdManager.
 */
internal class InterstitialEventHandler(
    private val manager: RewardedAdManager,
) {
    /**
     * Dispatches one event. The show and reload calls it makes are suspending, so it must run in a
     * coroutine.
     */
    suspend fun handle(event: RewardedEvent) {
        when (event) {
            is RewardedEvent.Error -> {
                val error = event.error
                val duration = event.duration
                val shouldReload = event.shouldReload

                manager.deps.analytics.trackEvent(
                    "interstitial_error",
                    topDuration = duration.inWholeSeconds,
                    actionResult = error.describe(),
                )
                // A reload happens only when the event asks for one. Both flags are passed as
                // false here.
                if (shouldReload) {
                    manager.reloadAd(false, false)
                }
            }

            is RewardedEvent.Received -> Unit
            is RewardedEvent.Loaded -> {
                val adInfo = event.ad

                manager.deps.settings.onLoaded(AdType.Interstitial)
                manager.deps.adTracker.onAdLoaded(adInfo.ad)

                // The counts are read after settings.onLoaded, so the snapshot reflects whatever
                // that call updated.
                val config = AdConfigSnapshot(
                    manager.deps.settings.loadCount,
                    manager.deps.settings.sessionLoadCount,
                    manager.deps.settings.impressionCount,
                    manager.deps.settings.sessionImpressionCount,
                )

                // Load time is truncated to whole seconds: requested at 2.0s and loaded at 5.7s
                // reports 3. It reports 0 when requestedAt is unknown.
                manager.deps.analytics.trackEvent(
                    "interstitial_loaded",
                    topDuration = adInfo.requestedAt?.let { adInfo.loadedAt - it }?.inWholeSeconds ?: 0L,
                    actionResult = AdInfoFormatter.buildRequest(
                        adInfo,
                        adPreBiddingInfo = manager.deps.settings.loadCount,
                        mediationRefreshEnabled = manager.deps.settings.sessionLoadCount,
                    ),
                )

                manager.deps.loadReporter.report(
                    AdType.Interstitial,
                    adInfo,
                    manager.deps.settings.loadCount,
                    manager.deps.settings.sessionLoadCount,
                )
                manager.deps.state.post(RewardedLoadedState(AdType.Interstitial, adInfo, false, config))
            }

            is RewardedEvent.Reloaded -> {
                val adInfo = event.newAd
                val oldAd = event.oldAd

                val config = AdConfigSnapshot(
                    manager.deps.settings.loadCount,
                    manager.deps.settings.sessionLoadCount,
                    manager.deps.settings.impressionCount,
                    manager.deps.settings.sessionImpressionCount,
                )

                // With no previous ad, the elapsed time is zero.
                val elapsed = if (oldAd != null) {
                    manager.deps.timeDiffer.getDiff(oldAd.loadedAt)
                } else {
                    Duration.ZERO
                }
                manager.deps.analytics.trackEvent(
                    "interstitial_reloaded",
                    topDuration = 1L,
                    topSubduration = elapsed.inWholeSeconds,
                    actionResult = AdInfoFormatter.buildRequest(adInfo),
                    params = oldAd?.let { AdInfoFormatter.buildRequest(it) },
                )

                manager.deps.state.post(RewardedLoadedState(AdType.Interstitial, adInfo, true, config))
            }

            is RewardedEvent.LoadFailed -> {
                val error = event.error
                val adInfo = event.ad

                // This is the age of the ad whose reload failed, measured from its loadedAt.
                val elapsed = manager.deps.timeDiffer.getDiff(adInfo.loadedAt)
                manager.deps.analytics.trackEvent(
                    "interstitial_reload_failed",
                    topDuration = 1L,
                    topSubduration = elapsed.inWholeSeconds,
                    actionResult = error.summary(),
                    params = AdInfoFormatter.buildRequest(adInfo),
                )
            }

            is RewardedEvent.Failed -> {
                val error = event.error
                val adInfo = event.ad
                val failedAt = event.time

                val isRewarded = manager.replacementMode
                // Replacement mode uses the rewarded loader, so that is the tracker whose position
                // is reset for this ad unit.
                val loader = if (isRewarded) {
                    manager.deps.loader
                } else {
                    manager.deps.interstitialLoader
                }
                loader.positionTracker.positions[adInfo.ad.getAdUnitId()] = 0

                // The placement and the failed ad are read before the possible clear below.
                // Reading them after the clear would give null.
                val currentPlacement = manager.interstitialPlacement
                val failedAd = manager.interstitialAds[adInfo.ad.getAdUnitId()]
                val waterfall = adInfo.waterfall
                // A missing waterfall counts as the last step. With 3 steps, only index 2 is last.
                val isLastPlacement = waterfall == null || waterfall.index == waterfall.steps.size - 1

                manager.clickCount = 0
                // This becomes the baseline that the impression branch subtracts from.
                manager.adCountOnShow = manager.deps.clickTracker.count()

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

                manager.deps.showTimer.reset()

                // The cross-ad-unit fallback runs only without a waterfall, on a non-fatal error,
                // with the flag enabled. A successful show returns early and skips reporting,
                // callbacks and reload.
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

                val isIIR = manager.deps.ads.isPremium.value
                val adIIR = isIIR && FlagHelper.isEnabled(
                    RemoteConfigManager.config.ads_settings.iir_premium,
                )

                val adData = AdInfoFormatter.buildRequest(
                    adInfo,
                    preferredCandidate = failedAd,
                    isRewarded = manager.replacementMode,
                    isLiveReplace = manager.replaceReason == ReplaceMode.LiveReplace,
                    isIIR = adIIR,
                    clickCounts = manager.currentAds,
                )

                manager.deps.analytics.trackEvent("interstitial_failed", actionResult = error.describe(), params = adData)
                val adType = AdType.Interstitial
                manager.deps.state.clear(adType)
                val tracker = manager.deps.tracker
                if (tracker.isActive()) {
                    tracker.report(adType, "display_failed", failedAt)
                }

                // Earlier waterfall steps skip callbacks and reload. Only the final step finishes
                // the show.
                if (isLastPlacement) {
                    val statTarget = if (manager.replacementMode) AdType.Rewarded else adType

                    val doubleAd = manager.deps.registry.cooldownFor(statTarget)
                    // A missing cooldown is treated as zero.
                    val shownAd = manager.canShowInterstitial(adData, doubleAd ?: Duration.ZERO, adPreAwaitOnly = false, isLastPlacement = isLastPlacement)

                    if (manager.replacementMode) {
                        manager.invokeRewardedClosedCallback(shownAd, manager.rewardedClosedCallback)
                        manager.rewardedClosedCallback = null
                    } else {
                        // A throwing client callback is caught and reported, so the callback is
                        // still cleared and the reload still happens.
                        try {
                            manager.interstitialClosedCallback?.invoke()
                        } catch (e: Throwable) {
                            manager.deps.network.reportError(e)
                            manager.deps.analytics.trackEvent(
                                "sk_exception",
                                actionResult = "[AdManagerFullscreen][callInterstitialClosedCallback]",
                                params = e.message,
                            )
                        }
                        // Nulled so the same callback is not invoked again by a later failure.
                        manager.interstitialClosedCallback = null
                    }

                    // The second argument is true only for ads whose origin is DefaultOrigin.
                    manager.reloadAd(true, adInfo.origin == DefaultOrigin)
                }
            }

            is RewardedEvent.Impression -> {
                val adInfo = event.ad
                val preBiddingInfo = event.preBidding
                val shownAt = event.time

                manager.deps.settings.onShown(AdType.Interstitial, manager.replacementMode)
                manager.deps.billingManager.onImpression(AdType.Interstitial, adInfo)

                val loader = if (manager.replacementMode) {
                    manager.deps.loader
                } else {
                    manager.deps.interstitialLoader
                }
                // Marks this unit shown against the set of currently loaded ads in the loader for
                // the active mode.
                loader.positionTracker.markShown(adInfo.ad.getAdUnitId(), loader.loadedAds())

                val currentTime = manager.deps.currentDuration.value
                val scores = manager.deps.qualityTracker.scores
                val first = scores.first
                // Null when all four scores are null. Otherwise the non-null ones are kept in the
                // order first, second, third, last.
                val clicks = if (first == null && scores.last == null && scores.second == null && scores.third == null) {
                    null
                } else {
                    listOfNotNull(first, scores.second, scores.third, scores.last)
                }

                // The baseline from the last failure minus the current count, for example 5 - 3 =
                // 2. It goes negative if the count grew.
                val shownCount = manager.adCountOnShow - manager.deps.clickTracker.count()
                // Always taken from the interstitial loader, whatever the mode, and excludes the
                // unit just shown.
                val filteredAds = manager.deps.interstitialLoader.loadedAds()
                    .filter { it.ad.getAdUnitId() != adInfo.ad.getAdUnitId() }

                manager.currentAds = clicks
                val adNone = if (manager.replacementMode) AdType.Rewarded else null

                manager.deps.registry.recordShow(AdType.Interstitial, adNone)

                val config = AdConfigSnapshot(
                    manager.deps.settings.loadCount,
                    manager.deps.settings.sessionLoadCount,
                    manager.deps.settings.impressionCount,
                    manager.deps.settings.sessionImpressionCount,
                )

                val isIIR = manager.deps.ads.isPremium.value
                val iirResult = isIIR && FlagHelper.isEnabled(
                    RemoteConfigManager.config.ads_settings.iir_premium,
                )

                // Null when no entry exists for this unit, for example after the last-step clear
                // in the failure branch.
                val failedAd = manager.interstitialAds[adInfo.ad.getAdUnitId()]
                val eventAdData = AdInfoFormatter.buildRequest(
                    adInfo,
                    failedAd,
                    manager.replacementMode,
                    manager.replaceReason == ReplaceMode.LiveReplace,
                    iirResult,
                    clicks,
                    filteredAds,
                    preBiddingInfo,
                    manager.deps.settings.impressionCount,
                    manager.deps.settings.sessionImpressionCount,
                    manager.deps.settings.fullscreenImpressionCount,
                    manager.deps.settings.sessionFullscreenImpressionCount,
                )

                manager.deps.analytics.trackEvent(
                    "interstitial_imp",
                    value = shownCount.toLong(),
                    actionResult = eventAdData,
                    params = manager.interstitialPlacement,
                )

                manager.deps.adRevenue.add(AdRevenueCalculator.revenueOf(adInfo.ad))
                manager.deps.bidSink.record(isRewarded = false, currentTime, AdRevenueCalculator.revenueOf(adInfo.ad))

                val adType = AdType.Interstitial
                val replaceType = manager.replaceReason?.key
                manager.deps.state.post(FullscreenAdImpression(adType, adInfo, replaceType, config))

                manager.deps.lostTracker.onInterstitialShown()

                val tracker = manager.deps.tracker
                if (tracker.isActive()) {
                    // Stored so that a later Clicked event can stamp clickedAt on this display.
                    tracker.pending = TrackedDisplay(adType, adInfo, shownAt)
                }

                manager.onAdDisplayed(adInfo.ad.adFormat(), adInfo.ad.getAdUnitId(), adInfo.ad.getNetworkName(), adInfo.ad.placement(), AdRevenueCalculator.revenueOf(adInfo.ad))

                manager.interstitialEventsFlow.emitEvent(
                    SayKitAdDisplayedData(
                        adInfo.ad.getAdUnitId(),
                        AdRevenueCalculator.revenueOf(adInfo.ad),
                        adInfo.ad.getNetworkName(),
                        adInfo.ad.getCreativeId(),
                    ),
                )
            }

            is RewardedEvent.WithData -> manager.onInterstitialPaid(event.ad, event.data)
            is RewardedEvent.Clicked -> {
                val clickTime = event.clickTime
                manager.clickCount++
                val tracker = manager.deps.tracker
                if (tracker.isActive()) {
                    val pending = tracker.pending
                    // Click time is recorded only on a pending interstitial display. Other pending
                    // types are left untouched.
                    if (pending != null && pending.type == AdType.Interstitial) {
                        pending.clickedAt = clickTime
                    }
                }
            }
            is RewardedEvent.Closed -> manager.onInterstitialClosed(event.ad, event.showDuration)
            is RewardedEvent.Unknown -> Unit
        }
    }
}
