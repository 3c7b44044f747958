/*
 * Decides whether a fullscreen ad request at a named place should be skipped, returning either
 * SkipAllowed or a SkipResult with a reason. checkSkipByPlace resolves the place and its group
 * from RemoteConfigManager, applies any skipOverrides, and hands the group to checkSkipByGroup.
 * checkSkipByGroup runs the smart, after-start and since-last-impression timing checks, measuring
 * time from startTime and from adsHistory. When updatePlacementConfig has enabled control and
 * stored a placement config, checkSkipByGroup hands requests with a place to
 * checkSkipByPlacements, whose level, interval and probability rules replace the group timings.
 * The two control fields are shared state and stay null until updatePlacementConfig sets them.
 */
package pellevan.saykit.billing

import kotlin.comparisons.maxOf
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import pellevan.saykit.internal.AdType
import pellevan.saykit.internal.AdsPlaceDisabled
import pellevan.saykit.internal.FlagHelper

internal class AdFullscreenSkipService(private val environment: ActivityComponent):
    ActivityComponent by environment {
    /**
     * Null until updatePlacementConfig receives a control value; only true, together with a
     * non-null placementConfig, routes checks to the placement rules.
     */
    private var isControlEnabled: Boolean? = null
    private var placementConfig: AdPlacementConfig? = null
    /**
     * Baseline for timeDiffer in the smart and after-start checks, so it must be set before checks
     * run or the elapsed time counts from zero.
     */
    var startTime = Duration.ZERO
    /**
     * All-null by default, which means no override; any non-null field makes checkSkipByPlace
     * rebuild the group timings.
     */
    var skipOverrides = InterstitialSkipParams(null, null, null, null)

    /**
     * A null place uses the default group and skips the placement lookup. An unknown place falls
     * back to the "default" group, and allowNoPlacementFoundForController chooses between
     * AlwaysMode and SkipMode for it.
     */
    fun checkSkipByPlace(
        place: String?,
        allowNoPlacementFoundForController: Boolean,
        additionalSkipDelay: Duration,
        mode: Mode,
    ): SkipDecision {
        if (place == null) {
            val group = RemoteConfigManager.config.findDefaultAdsGroup() ?: return SkipResult(SkipReason.GroupNotFound)
            return checkSkipByGroup(group, additionalSkipDelay, place, mode)
        }

        val descriptor = RemoteConfigManager.config.findAdsPlace(place)
        if (descriptor == null) {
            throttledEventLogger.logThrottled(place, "ads_place_not_found", 0L)
        }

        val placeItem = descriptor
            ?: AdsPlace(
                place = place,
                group = "default",
                status = if (allowNoPlacementFoundForController) {
                    AlwaysMode()
                } else {
                    SkipMode()
                },
            )

        return when (val status = placeItem.status) {
            is AlwaysMode -> SkipAllowed()
            is AdsPlaceDisabled -> {
                throttledEventLogger.logThrottled(place, "ads_off", 0L)
                SkipResult(SkipReason.PlaceOff)
            }
            is SkipMode -> {
                val groupName = placeItem.group
                var group = RemoteConfigManager.config.findAdsGroup(groupName)
                val overrides = skipOverrides
                // Any override replaces all skip timings of the group, or builds a group from them when none exists
                if (
                    overrides.skipAfterStart != null ||
                    overrides.skipAfterFirstAppStart != null ||
                    overrides.skipAfterInterstitial != null ||
                    overrides.skipAfterRewarded != null
                ) {
                    // Unset fields become zero seconds rather than keeping the group value; for
                    // example, skipAfterStart = 30 with the other fields null gives a 30 s start
                    // delay and no interstitial, rewarded or first-start delay.
                    val skipAfterStart = SkipDuration(
                        overrides.skipAfterStart?.toDuration(DurationUnit.SECONDS) ?: Duration.ZERO
                    )
                    val skipAfterInterstitial = SkipDuration(
                        overrides.skipAfterInterstitial?.toDuration(DurationUnit.SECONDS) ?: Duration.ZERO
                    )
                    val skipAfterRewarded = SkipDuration(
                        overrides.skipAfterRewarded?.toDuration(DurationUnit.SECONDS) ?: Duration.ZERO
                    )
                    val skipAfterFirstAppStart = SkipDuration(
                        overrides.skipAfterFirstAppStart?.toDuration(DurationUnit.SECONDS) ?: Duration.ZERO
                    )
                    // With no configured group, the override values alone build a
                    // MediationConfigItem, so overrides can stand in for a missing group.
                    group = group?.copy(
                        skipAfterStart = skipAfterStart,
                        skipAfterInterstitial = skipAfterInterstitial,
                        skipAfterRewarded = skipAfterRewarded,
                        skipAfterFirstAppStart = skipAfterFirstAppStart,
                    ) ?: MediationConfigItem(
                        skipAfterStart = skipAfterStart,
                        skipAfterInterstitial = skipAfterInterstitial,
                        skipAfterRewarded = skipAfterRewarded,
                        skipAfterFirstAppStart = skipAfterFirstAppStart,
                    )
                }
                if (group == null) {
                    throttledEventLogger.logThrottled(groupName.orEmpty(), "ads_group_not_found", 0L)
                }

                group
                    ?.let { checkSkipByGroup(it, additionalSkipDelay, place, mode) }
                    ?: SkipResult(SkipReason.GroupNotFound)
            }
            else -> SkipResult(SkipReason.PlaceNotFound)
        }
    }

    private fun checkSkipByGroup(
        groupItem: MediationConfigItem,
        additionalSkipDelay: Duration,
        place: String?,
        mode: Mode,
    ): SkipDecision {
        // In Availability mode under placement control, the check returns a fixed constant and
        // reads no history and no random value.
        if (isControlEnabled == true && placementConfig != null && mode == Mode.Availability) return SkipDecisionConstants.AVAILABILITY

        // A null place skips this branch and falls through to the group timing checks, even under
        // placement control.
        if (isControlEnabled == true && placementConfig != null && place != null) {
            return checkSkipByPlacements(place)
        }

        if (
            groupItem.smartEnabled.value &&
            RemoteConfigManager.config.ads_settings.enableSmartInterstitials &&
            !FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_smart)
        ) {
            val smartSettings = RemoteConfigManager.config.ads_settings
            // Smart skipping applies only early in the run and in the first sessions; for example,
            // with a 60 s delay and 2 max sessions, a check at 40 s in session 2 is skipped.
            if (
                timeDiffer.getDiff(startTime) <= smartSettings.smartInterstitialDelay.toDuration(DurationUnit.SECONDS) &&
                adSettings.sessionCount <= smartSettings.smartInterstitialMaxSessions
            ) {
                place?.let { throttledEventLogger.logThrottled(place, "ads_skip_smart", 0L) }
                return SkipResult(SkipReason.Smart)
            }
        }

        // The first-app-start delay replaces skipAfterStart only in session 0 or 1, only while it
        // is positive, and only before firstShownFlag is set. additionalSkipDelay shortens the
        // wait: with skipAfterStart 60 s, an extra 10 s and 45 s elapsed, 45 > 50 fails, so the
        // result is AfterStart.
        if (!timeDiffer.getDiff(startTime).let { elapsedSinceStart ->
                val skipAfterStart =
                    if (adSettings.sessionCount <= 1 && groupItem.skipAfterFirstAppStart.duration > Duration.ZERO) {
                        if (!adSettings.firstShownFlag.value) {
                            groupItem.skipAfterFirstAppStart
                        } else {
                            groupItem.skipAfterStart
                        }
                    } else {
                        groupItem.skipAfterStart
                    }
                elapsedSinceStart > skipAfterStart.duration - additionalSkipDelay
            }
        ) {
            place?.let { throttledEventLogger.logThrottled(place, "ads_skip_start", 0L) }
            return SkipResult(SkipReason.AfterStart)
        }

        // The flag is set while checking, once the start check passes, not when an ad is shown.
        // After that, later checks use skipAfterStart instead of the first-start delay.
        if (place != null) {
            if (!adSettings.firstShownFlag.value) {
                adSettings.firstShownFlag.value = true
                if (
                    adSettings.sessionCount <= 1 &&
                    groupItem.skipAfterFirstAppStart.duration > Duration.ZERO
                ) {
                    analytics.trackEvent(
                        "sk_first_inter_shown",
                        param1 = groupItem.skipAfterFirstAppStart.duration.inWholeSeconds,
                        param2 = adSettings.sessionCount.toLong(),
                    )
                }
            }
        }

        val currentTime = currentDuration.value
        // A type that has never been shown counts from zero, so the elapsed value is the whole of
        // currentTime and normally passes its threshold.
        val interstitialDurationFromLastDisplay = currentTime - (adsHistory.lastDisplayDuration(AdType.Interstitial) ?: Duration.ZERO)
        val rewardedDurationFromLastDisplay = currentTime - (adsHistory.lastDisplayDuration(AdType.Rewarded) ?: Duration.ZERO)
        // Both the interstitial gap and the rewarded gap must exceed their thresholds, each
        // reduced by additionalSkipDelay.
        if (
            interstitialDurationFromLastDisplay > (groupItem.skipAfterInterstitial.duration - additionalSkipDelay) &&
            rewardedDurationFromLastDisplay > (groupItem.skipAfterRewarded.duration - additionalSkipDelay)
        ) {
            return SkipAllowed()
        }

        place?.let { throttledEventLogger.logThrottled(place, "ads_skip", 0L) }
        return SkipResult(SkipReason.AfterImpression)
    }

    internal fun checkSkipByPlacements(
        place: String,
    ): SkipDecision {
        logger.debug("[AdFullscreenSkipService][checkSkipByPlacements] place=$place")
        // A place that resolves to no rule is returned as allowed with no probability attached.
        val skipConfig = placementConfig?.let { AdPlacementConfig.resolvePlacement(it, place) }
            ?: return SkipAllowed()

        val currentLevel = adSettings.level
        // A missing levelStart counts as 0, so only negative levels are held back by it.
        if (currentLevel < (skipConfig.levelStart ?: 0)) {
            return skipConfig.buildSkipResult(SkipReason.LevelStart)
        }

        // A null or zero safe interval turns this rule off. Otherwise the time since the later of
        // the last interstitial and the last rewarded display must reach the interval.
        skipConfig.safeIntervalSeconds
            ?.toDuration(DurationUnit.SECONDS)
            ?.takeIf { it != Duration.ZERO }
            ?.let { safeInterval ->
            val interstitialElapsed = adsHistory.lastDisplayDuration(AdType.Interstitial) ?: Duration.ZERO
            val rewardedElapsed = adsHistory.lastDisplayDuration(AdType.Rewarded) ?: Duration.ZERO
            val lastAnyFullscreen = maxOf(interstitialElapsed, rewardedElapsed)
            if (timeDiffer.getDiff(lastAnyFullscreen) < safeInterval) {
                return skipConfig.buildSkipResult(SkipReason.SafeInterval)
            }
        }

        skipConfig.levelEvery?.let { levelEvery ->
            if (levelEvery != 0) {
                // Scope type 1 counts interstitial levels globally; any other value counts within
                // the session. For example, with levelEvery 3, last level 5 and current 7, diff 2
                // < 3 gives LevelEvery. With no recorded level, the rule passes.
                val scope = if (skipConfig.scopeType == 1) SessionScope.Global else SessionScope.Session
                val lastLevel = adsHistory.lastLevel(AdType.Interstitial, scope)
                if (lastLevel != null) {
                    val diff = (currentLevel - lastLevel).coerceAtLeast(0)
                    if (diff < levelEvery) {
                        return skipConfig.buildSkipResult(SkipReason.LevelEvery)
                    }
                }
            }
        }

        // Unlike levelEvery, the rewarded level gap always uses session scope; a null or 0 value
        // turns the rule off.
        skipConfig.rwLevelSkip?.let { rwSkip ->
            if (rwSkip != 0) {
                val lastRewardedLevel = adsHistory.lastLevel(AdType.Rewarded, SessionScope.Session)
                if (lastRewardedLevel != null) {
                    val diff = (currentLevel - lastRewardedLevel).coerceAtLeast(0)
                    if (diff < rwSkip) {
                        return skipConfig.buildSkipResult(SkipReason.RwLevelSkip)
                    }
                }
            }
        }

        // Random.nextInt(101) returns 0..100. The check passes when rnd <= probability, so a
        // probability of 30 passes for 31 of the 101 values; 0 and 100 avoid drawing a number.
        val probability = skipConfig.probability?.coerceIn(0, 100) ?: 100
        if (probability == 0) {
            return skipConfig.buildSkipResult(SkipReason.Probability)
        }
        if (probability != 100) {
            val rnd = Random.nextInt(101)
            if (rnd > probability) {
                return skipConfig.buildSkipResult(SkipReason.Probability)
            }
        }

        // Carries the configured probability before clamping, which is null when the rule has
        // none.
        return SkipAllowed(skipConfig.probability)
    }

    /**
     * Updates are partial: a null argument leaves its field unchanged. If both arguments are null,
     * or no config has ever been stored and none is given, nothing changes.
     */
    internal fun updatePlacementConfig(
        controlEnabled: Int?,
        config: AdPlacementConfig?,
    ) {
        if (controlEnabled == null && config == null) return

        logger.debug("[AdFullscreenSkipService][updatePlacementConfig] controlEnabled=$controlEnabled, config=$config")
        val oldControlEnabled = isControlEnabled
        val oldPlacementConfig = placementConfig
        // An enabled flag without a config is reported as an error and leaves both fields
        // unchanged.
        if (controlEnabled != null && FlagHelper.isEnabled(controlEnabled) && config == null) {
            logger.error("[AdFullscreenSkipService][updatePlacementConfig] Invalid ad placement settings")
            analytics.trackEvent("sk_error", strParam1 = "Invalid ad placement settings")
            return
        }

        if (oldPlacementConfig == null && config == null) return

        if (controlEnabled != null) isControlEnabled = FlagHelper.isEnabled(controlEnabled)
        if (config != null) placementConfig = config

        // The previous state is compared with the arguments as passed, and an analytics event with
        // both as JSON is sent only when they differ; oldData is null before any earlier update.
        val oldData = if (oldControlEnabled != null || oldPlacementConfig != null) {
            ResponseModel(oldControlEnabled?.let { if (it) 1 else 0 }, oldPlacementConfig)
        } else null

        val newData = ResponseModel(controlEnabled, config)
        if (oldData != newData) {
            analytics.trackEvent(
                "sk_ad_placement_config",
                strParam1 = oldData?.toJson(),
                strParam2 = newData.toJson(),
            )
        }
    }

    /**
     * Attaches the rule's own probability to every placement-based skip, so callers can see it
     * even when the skip came from a level or interval rule.
     */
    private fun PlacementRules.buildSkipResult(reason: SkipReason): SkipDecision {
        logger.debug("[AdFullscreenSkipService][checkSkipByPlacements] skip reason=$reason")
        return SkipResult(reason, probability)
    }
}
