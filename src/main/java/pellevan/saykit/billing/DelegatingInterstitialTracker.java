package pellevan.saykit.billing;

import kotlin.NoWhenBranchMatchedException;
import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

/**
 * Tracks interstitial shown and skipped state and logs interstitial_lost; every service comes from
 * the delegate.
 */
public final class DelegatingInterstitialTracker implements InterstitialLostTracking, TimingContext {
    public final TimingContext delegate;
    public boolean wasShown;
    public boolean wasSkipped;
    /**
     * ZERO marks a time that was never recorded; the elapsed-time checks below treat it as no
     * elapsed time.
     */
    public long lastShownTime = Duration.Companion.getZERO_UwyO8pc();
    public long lastSkipTime = Duration.Companion.getZERO_UwyO8pc();

    public DelegatingInterstitialTracker(ActivityComponent activityComponent) {
        this.delegate = activityComponent;
    }

    // Reports an interstitial that could have been shown but was not.
    public final void trackInterstitialLost() {
        // The remote switch turns reporting off entirely and leaves all state untouched.
        if (FlagUtils.isEnabled(RemoteConfigHolder.config.getRuntime().getDisable_interstitial_lost())) {
            return;
        }
        boolean shown = this.wasShown;
        long shownTime = this.lastShownTime;
        long skipTime = this.lastSkipTime;
        boolean skipped = this.wasSkipped;
        // State is reset before any check, so each call consumes the shown flag and restarts the
        // skip clock even when nothing is logged.
        this.wasShown = false;
        this.lastSkipTime = getCurrentDuration().getValue_UwyO8pc();
        // An interstitial was shown since the last call, so nothing was lost.
        if (shown) {
            return;
        }
        AdManager adManager = (AdManager) getAdManager();
        // Stays true when the feature is off, the flag is set or the ad is blocked; only a ready
        // ad, or a loading one that can show, lets this continue.
        boolean shouldSkip = true;
        if (adManager.isFeatureEnabled("shouldSkipInterstitial")) {
            AdManagerFullscreen fullscreen = (AdManagerFullscreen) adManager.component.getWebClient();
            if (!(Boolean) ((BooleanFlagHolder) fullscreen.component.getFlagHolder()).flow.getValue()) {
                AvailabilityResult result = ((AvailabilityCheckerImpl) fullscreen.component.getAvailabilityChecker())
                        .check(null, false, Duration.Companion.getZERO_UwyO8pc(), CheckMode.Availability);
                if (result instanceof AvailabilityReady) {
                    shouldSkip = false;
                } else if (!(result instanceof AvailabilityBlocked)) {
                    if (!(result instanceof AvailabilityLoading)) {
                        // Any other result type fails loudly instead of being silently skipped.
                        throw new NoWhenBranchMatchedException();
                    }
                    shouldSkip = !fullscreen.canShow(false);
                }
            }
        }
        if (shouldSkip) {
            return;
        }
        AdManagerFullscreen adManagerFullscreen = (AdManagerFullscreen) ((AdManager) getAdManager()).component.getWebClient();
        // Continues when interstitials are disabled or the cache is not full, and only while the
        // state's enabled flag is set.
        if ((((ConfigDatabase) adManagerFullscreen.component.getDatabase()).config.getDisableInterstitial() || !((AdFullscreenLoadController) adManagerFullscreen.component.getCache()).hasMaxNumberOfLoadedAds()) && ((DnsState) ((DurationProviderImpl) getDurationProvider()).stateFlow.getValue()).enabled) {
            // Time since the previous call's skip mark, or ZERO when none was recorded.
            long sinceLastSkip = Duration.equals_impl0(skipTime, Duration.Companion.getZERO_UwyO8pc()) ? Duration.Companion.getZERO_UwyO8pc() : getTimeDiffer().getDiff_wmV0flA(skipTime);
            RemoteConfig config = RemoteConfigHolder.config;
            Integer interstitial_lost_interval = config.getRuntime().getInterstitial_lost_interval();
            long lostInterval;
            // Runtime config in seconds wins, then the default ads group, then minInterval; any
            // value below minInterval is raised to it.
            if (interstitial_lost_interval == null) {
                AdsGroup adsGroup = config.findDefaultAdsGroup();
                if (adsGroup == null) {
                    lostInterval = InterstitialLostDefaults.minInterval;
                } else {
                    lostInterval = adsGroup.getSkipAfterInterstitial().value;
                    long minInterval = InterstitialLostDefaults.minInterval;
                    if (Duration.compareTo_LRDsOJo(lostInterval, minInterval) < 0) {
                        lostInterval = minInterval;
                    }
                }
            } else {
                lostInterval = DurationKt.toDuration(interstitial_lost_interval.intValue(), DurationUnit.SECONDS);
                long minInterval = InterstitialLostDefaults.minInterval;
                if (Duration.compareTo_LRDsOJo(lostInterval, minInterval) < 0) {
                    lostInterval = minInterval;
                }
            }
            // Logs only when wasSkipped is set and at least lostInterval has passed since the last
            // skip mark.
            if (Duration.compareTo_LRDsOJo(sinceLastSkip, lostInterval) < 0 || !skipped) {
                return;
            }
            long sinceLastShown = Duration.equals_impl0(shownTime, Duration.Companion.getZERO_UwyO8pc()) ? Duration.Companion.getZERO_UwyO8pc() : getTimeDiffer().getDiff_wmV0flA(shownTime);
            // Both elapsed times are truncated to whole seconds and narrowed to int.
            Analytics.logEventWithDefaults(getTracker(), "interstitial_lost", (int) Duration.getInWholeSeconds_impl(sinceLastShown), (int) Duration.getInWholeSeconds_impl(sinceLastSkip), 0, null, null, 974);
        }
    }

    @Override
    public final AdManager2 getAdManager() {
        return this.delegate.getAdManager();
    }

    @Override
    public final CurrentDuration getCurrentDuration() {
        return this.delegate.getCurrentDuration();
    }

    @Override
    public final DurationProvider getDurationProvider() {
        return this.delegate.getDurationProvider();
    }

    @Override
    public final LoggerProvider getStorage() {
        return this.delegate.getStorage();
    }

    @Override
    public final TimeDiffer getTimeDiffer() {
        return this.delegate.getTimeDiffer();
    }

    @Override
    public final Analytics getTracker() {
        return this.delegate.getTracker();
    }

    @Override
    public final ConfigProvider2 getSettings() {
        return this.delegate.getSettings();
    }
}
