/*
 * Decides at each level start whether to log interstitial_lost. The event means an interstitial
 * was ready, or loaded, when the level started, none was shown since the previous level start, a
 * show was refused at some point, and enough time has passed since the previous start.
 * onInterstitialShown and onInterstitialSkipped set the flags that reset reads. reset clears the
 * shown flag and stamps the start time that the next interval is measured from. Times are Kotlin
 * Durations held as longs and compared through DurationInterop, and zero means the time was never
 * set.
 */
package pellevan.saykit.internal;

import kotlin.NoWhenBranchMatchedException;
import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import pellevan.saykit.billing.ActivityComponent;
import pellevan.saykit.billing.Analytics;
import pellevan.saykit.billing.AvailabilityBlocked;
import pellevan.saykit.billing.AvailabilityLoading;
import pellevan.saykit.billing.AvailabilityReady;
import pellevan.saykit.billing.AvailabilityResult;
import pellevan.saykit.billing.DurationInterop;
import pellevan.saykit.billing.MediationConfigItem;
import pellevan.saykit.billing.Mode;
import pellevan.saykit.billing.RemoteConfig;
import pellevan.saykit.billing.RemoteConfigManager;
import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

/**
 * Tracks interstitial shown and skipped state and logs interstitial_lost at level starts; every
 * service comes from the delegate.
 */
public final class InterstitialLostTrackerImpl {
    public final ActivityComponent delegate;
    public boolean wasShown;
    public boolean wasSkipped;
    /**
     * Time of the most recent show, from CurrentDuration. It stays zero until the first show, and
     * reset then reports zero seconds since it.
     */
    public long lastShownTime = DurationInterop.zero();
    /**
     * Only reset sets this, to the time of each level start, so the next reset measures its
     * interval from the previous level start rather than from a refused show.
     */
    public long lastSkipTime = DurationInterop.zero();
    /**
     * Set when a rewarded ad was shown, while interstitial_lost is on.
     */
    public boolean rewardedShown;
    public Duration rewardedShownAt;

    public InterstitialLostTrackerImpl(ActivityComponent activityComponent) {
        this.delegate = activityComponent;
    }

    public final ActivityComponent getDependencies() {
        return this.delegate;
    }

    public final void onInterstitialShown() {
        this.wasShown = true;
        this.lastShownTime = getCurrentDuration().getValue_UwyO8pc();
    }

    public final void onInterstitialSkipped() {
        this.wasSkipped = true;
    }

    // Called at each level start: reports an interstitial that could have been shown but was not.
    public final void reset() {
        // A nonzero disable_interstitial_lost returns before any state changes, so the flags and
        // times keep their values while the switch is on.
        if (FlagHelper.isEnabled(RemoteConfigManager.config.getRuntime().getDisable_interstitial_lost())) {
            return;
        }
        boolean shown = this.wasShown;
        long shownTime = this.lastShownTime;
        long skipTime = this.lastSkipTime;
        boolean skipped = this.wasSkipped;
        this.wasShown = false;
        // The shown flag is cleared and the start time restamped before the early return, so each
        // level start opens a new interval whether or not an interstitial was shown.
        this.lastSkipTime = getCurrentDuration().getValue_UwyO8pc();
        if (shown) {
            return;
        }
        AdManagerImpl adManager = getAdManager();
        boolean shouldSkip = true;
        // Until mediation is initialized, or while the player has premium, shouldSkip stays true
        // and nothing is logged.
        if (adManager.isInitialized("shouldSkipInterstitial")) {
            FullscreenAdManagerImpl fullscreen = adManager.getDependencies().getFullscreenAdManager();
            if (!this.delegate.getPremiumManager().getPremiums().getValue()) {
                AvailabilityResult result = fullscreen
                        .checkAvailability(AdType.Interstitial, null, false, DurationInterop.zero(), Mode.Availability);
                if (result instanceof AvailabilityReady) {
                    shouldSkip = false;
                } else if (!(result instanceof AvailabilityBlocked)) {
                    if (!(result instanceof AvailabilityLoading)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    // Loading counts as a lost show only when the cache holds some loaded ad,
                    // while Blocked never does.
                    shouldSkip = !fullscreen.getInterstitialCache().hasAnyLoadedAd();
                }
            }
        }
        if (shouldSkip) {
            return;
        }
        // This is zero at the first level start, which is below the interval of at least 30 s, so
        // nothing is logged then.
        long sinceLastSkip = skipTime == DurationInterop.zero() ? DurationInterop.zero() : getTimeDiffer().getDiff_wmV0flA(skipTime);
        RemoteConfig config = RemoteConfigManager.config;
        Integer lostIntervalSeconds = config.getRuntime().getInterstitial_lost_interval();
        long lostInterval;
        // The interval comes from runtime seconds, else the default ads group's
        // skip-after-interstitial time, else 30 s. The first two are raised to at least 30 s, so
        // 10 gives 30 s and 45 gives 45 s.
        if (lostIntervalSeconds == null) {
            MediationConfigItem adsGroup = config.findDefaultAdsGroup();
            if (adsGroup == null) {
                lostInterval = InterstitialLostDefaults.minInterval;
            } else {
                lostInterval = adsGroup.getSkipAfterInterstitial().value();
                long minInterval = InterstitialLostDefaults.minInterval;
                if (DurationInterop.compare(lostInterval, minInterval) < 0) {
                    lostInterval = minInterval;
                }
            }
        } else {
            lostInterval = DurationKt.toDuration(lostIntervalSeconds.intValue(), DurationUnit.SECONDS);
            long minInterval = InterstitialLostDefaults.minInterval;
            if (DurationInterop.compare(lostInterval, minInterval) < 0) {
                lostInterval = minInterval;
            }
        }
        // Logs only when at least the interval has passed since the previous level start and a
        // show was refused at some point.
        if (DurationInterop.compare(sinceLastSkip, lostInterval) < 0 || !skipped) {
            return;
        }
        long sinceLastShown = shownTime == DurationInterop.zero() ? DurationInterop.zero() : getTimeDiffer().getDiff_wmV0flA(shownTime);
        // The first number is whole seconds since the last show (0 if there was none) and the
        // second is whole seconds since the previous level start, each cast to int.
        getTracker().track("interstitial_lost", (int) DurationInterop.inWholeSeconds(sinceLastShown), (int) DurationInterop.inWholeSeconds(sinceLastSkip), 0, null, null, null);
    }

    public final AdManagerImpl getAdManager() {
        return this.delegate.getAdManager();
    }

    public final CurrentDuration getCurrentDuration() {
        return this.delegate.getCurrentDuration();
    }

    public final TimeDiffer getTimeDiffer() {
        return this.delegate.getTimeDiffer();
    }

    public final Analytics getTracker() {
        return this.delegate.getAnalytics();
    }
}
