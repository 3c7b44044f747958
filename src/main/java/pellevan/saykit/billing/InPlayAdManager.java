/*
 * Receives in-play ad events, logs each one and maps it to an "sk_inplay_*" analytics event, using
 * the analytics, logger and scope taken from the parent component. Loaded, impression and click
 * events send the ad serialized as JSON, while error and failure events send a text description.
 */
package pellevan.saykit.billing;

import kotlin.NoWhenBranchMatchedException;

import kotlinx.coroutines.CoroutineScope;

/**
 * Forwards the services it uses to the parent component and turns in-play ad events into analytics
 * events.
 */
public final class InPlayAdManager {
    public final ActivityComponent parent;

    public InPlayAdManager(ActivityComponent activityComponent) {
        this.parent = activityComponent;
    }

    public final Analytics getAnalytics() {
        return this.parent.getAnalytics();
    }

    public final LoggerProvider getLogger() {
        return this.parent.getLogger();
    }

    public final CoroutineScope getScope() {
        return this.parent.getScope();
    }

    /**
     * Each event kind produces exactly one "sk_inplay_*" event.
     */
    public final void onAdEvent(InPlayAdEvent event) {
        ((Logger) getLogger()).log("AdManagerInPlay", "onAdEvent", "event=" + event);
        if (event instanceof InPlayFetchEvent) {
            getAnalytics().trackEvent("sk_inplay_fetch", 0L, 0L, 0L, null, null, null);
            return;
        }
        if (event instanceof InPlayLoadedEvent) {
            InPlayLoadedEvent loadedEvent = (InPlayLoadedEvent) event;
            // The ad is serialized through Ad.toJsonObject and sent as the text payload, with the
            // load time in the first numeric slot.
            String json = Ad.toJsonObject(loadedEvent.ad).toString();
            getAnalytics().trackEvent("sk_inplay_loaded", loadedEvent.getLoadSeconds(), 0L, 0L, json, null, null);
            return;
        }
        if (event instanceof InPlayErrorEvent) {
            InPlayErrorEvent errorEvent = (InPlayErrorEvent) event;
            // Silent errors return here before any tracking, so they produce only the log line
            // above and no analytics event.
            if (errorEvent.error.isSilent()) {
                return;
            }
            String description = errorEvent.error.describe();
            getAnalytics().trackEvent("sk_inplay_error", 0L, 0L, 0L, description, null, null);
            return;
        }
        if (event instanceof InPlayImpressionEvent) {
            InPlayImpressionEvent impressionEvent = (InPlayImpressionEvent) event;
            String json = Ad.toJsonObject(impressionEvent.ad).toString();
            // Unlike the loaded event, the display time goes in the second numeric slot and the
            // first stays at zero.
            getAnalytics().trackEvent("sk_inplay_imp", 0L, impressionEvent.getDisplaySeconds(), 0L, json, null, null);
            return;
        }
        if (event instanceof InPlayFailedEvent) {
            InPlayFailedEvent failedEvent = (InPlayFailedEvent) event;
            String reason = failedEvent.reason;
            getAnalytics().trackEvent("sk_inplay_failed", 0L, 0L, 0L, reason, null, null);
            return;
        }
        // Any InPlayAdEvent subtype not matched above is still logged, then throws
        // NoWhenBranchMatchedException.
        if (!(event instanceof InPlayClickEvent)) {
            throw new NoWhenBranchMatchedException();
        }
        InPlayClickEvent clickEvent = (InPlayClickEvent) event;
        String json = Ad.toJsonObject(clickEvent.ad).toString();
        getAnalytics().trackEvent("sk_inplay_click", 0L, 0L, 0L, json, null, null);
    }
}
