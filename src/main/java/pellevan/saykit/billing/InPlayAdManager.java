package pellevan.saykit.billing;

import kotlin.NoWhenBranchMatchedException;
import kotlin.time.Duration;

import kotlinx.coroutines.CoroutineScope;

/**
 * Forwards all services to the parent component and turns in-play ad events into analytics events.
 */
public final class InPlayAdManager implements AppServices2, ComponentSet {
    public final ComponentSet parent;

    public InPlayAdManager(ActivityComponent activityComponent) {
        this.parent = activityComponent;
    }

    @Override
    public final Analytics getAnalytics() {
        return this.parent.getAnalytics();
    }

    @Override
    public final ConfigProvider2 getClock() {
        return this.parent.getClock();
    }

    @Override
    public final LoggerProvider getLogger() {
        return this.parent.getLogger();
    }

    @Override
    public final SessionStore getSessionStore() {
        return this.parent.getSessionStore();
    }

    @Override
    public final PremiumManager getPlacementStore() {
        return this.parent.getPlacementStore();
    }

    @Override
    public final AdConfigSource getConfig() {
        return this.parent.getConfig();
    }

    @Override
    public final CoroutineScope getScope() {
        return this.parent.getScope();
    }

    /**
     * Each event kind produces exactly one "sk_inplay_*" event. The trailing integer differs per
     * call and must be kept as written.
     */
    public final void onAdEvent(InPlayAdEvent event) {
        BillingLogger.logCall(getLogger(), "AdManagerInPlay", "onAdEvent", "event=" + event);
        if (event instanceof InPlayFetchEvent) {
            Analytics.trackAdEvent(getAnalytics(), "sk_inplay_fetch", null, false, null, null, null, 0L, 0L, 0L, null, null, null, 8190);
            return;
        }
        if (event instanceof InPlayLoadedEvent) {
            InPlayLoadedEvent loadedEvent = (InPlayLoadedEvent) event;
            String json = Ad.toJsonObject(loadedEvent.ad).toString();
            // Load time is sent in whole seconds, truncated. For example, 2.9 s is sent as 2.
            Analytics.trackAdEvent(getAnalytics(), "sk_inplay_loaded", null, false, null, null, null, Duration.getInWholeSeconds_impl(loadedEvent.loadTime), 0L, 0L, json, null, null, 7614);
            return;
        }
        if (event instanceof InPlayErrorEvent) {
            InPlayErrorEvent errorEvent = (InPlayErrorEvent) event;
            // Silent errors are dropped and produce no analytics event.
            if (errorEvent.error.silent) {
                return;
            }
            String description = errorEvent.error.describe();
            Analytics.trackAdEvent(getAnalytics(), "sk_inplay_error", null, false, null, null, null, 0L, 0L, 0L, description, null, null, 7678);
            return;
        }
        if (event instanceof InPlayImpressionEvent) {
            InPlayImpressionEvent impressionEvent = (InPlayImpressionEvent) event;
            String json = Ad.toJsonObject(impressionEvent.ad).toString();
            // Display time, in truncated whole seconds, goes in the slot after the load-time slot.
            Analytics.trackAdEvent(getAnalytics(), "sk_inplay_imp", null, false, null, null, null, 0L, Duration.getInWholeSeconds_impl(impressionEvent.displayTime), 0L, json, null, null, 7550);
            return;
        }
        if (event instanceof InPlayFailedEvent) {
            InPlayFailedEvent failedEvent = (InPlayFailedEvent) event;
            String reason = failedEvent.reason;
            Analytics.trackAdEvent(getAnalytics(), "sk_inplay_failed", null, false, null, null, null, 0L, 0L, 0L, reason, null, null, 7678);
            return;
        }
        // Any other event subtype throws NoWhenBranchMatchedException, so a new InPlayAdEvent
        // subtype needs its own branch here.
        if (!(event instanceof InPlayClickEvent)) {
            throw new NoWhenBranchMatchedException();
        }
        InPlayClickEvent clickEvent = (InPlayClickEvent) event;
        String json = Ad.toJsonObject(clickEvent.ad).toString();
        Analytics.trackAdEvent(getAnalytics(), "sk_inplay_click", null, false, null, null, null, 0L, 0L, 0L, json, null, null, 7678);
    }
}
