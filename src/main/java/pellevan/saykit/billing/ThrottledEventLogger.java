/*
 * Wraps an event tracker provider and sends an event at most once per throttle window for each key
 * and event name pair. The last send time is kept in an in-memory map that lasts as long as this
 * object.
 */
package pellevan.saykit.billing;

import java.util.LinkedHashMap;

import kotlin.time.Duration;

import pellevan.shared.platform.CurrentDuration;

public final class ThrottledEventLogger implements EventTrackerProvider, CurrentDurationProvider {
    public final EventTrackerProvider delegate;
    public final LinkedHashMap lastSent;

    public ThrottledEventLogger(EventTrackerProvider container) {
        this.delegate = container;
        this.lastSent = new LinkedHashMap();
    }

    public CurrentDuration getCurrentDuration() {
        return this.delegate.getCurrentDuration();
    }

    @Override
    public Analytics getAnalytics() {
        return this.delegate.getAnalytics();
    }

    public final void logThrottled(String key, String eventName, long count) {
        // Joining with '_' lets the pairs ("a_b", "c") and ("a", "b_c") share one entry and one
        // throttle.
        String mapKey = key + '_' + eventName;
        long now = getCurrentDuration().getValue_UwyO8pc();
        Duration last = (Duration) this.lastSent.get(mapKey);
        // A first send goes out at once. With a 10-second window, later sends at 4s and 9s are
        // dropped and one at 10s goes out.
        if (last == null || DurationInterop.compare(DurationInterop.minus(now, DurationInterop.unbox(last)), ThrottleWindow.WINDOW) >= 0) {
            this.lastSent.put(mapKey, DurationInterop.box(now));
            getAnalytics().trackEvent(eventName, count, 0L, 0L, key, null, null);
        }
    }
}
