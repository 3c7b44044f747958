package pellevan.saykit.billing;

import java.util.LinkedHashMap;

import kotlin.time.Duration;

import pellevan.shared.platform.CurrentDuration;

public final class ThrottledEventLogger implements EventTrackerProvider, CurrentDurationProvider {
    public final CurrentDurationProvider delegate;
    /**
     * Holds one timestamp per key and event pair. Entries are only added or replaced, never
     * removed.
     */
    public final LinkedHashMap lastSent;

    public ThrottledEventLogger(ActivityComponent container) {
        this.delegate = container;
        this.lastSent = new LinkedHashMap();
    }

    @Override
    public CurrentDuration getCurrentDuration() {
        return this.delegate.getCurrentDuration();
    }

    @Override
    public Analytics getEventsTracker() {
        return this.delegate.getEventsTracker();
    }

    /**
     * Sends at most one event per key and event pair within ThrottleWindow.WINDOW. The first call
     * for a pair always sends.
     */
    public final void logThrottled(String key, String eventName, long count) {
        String mapKey = key + '_' + eventName;
        long now = getCurrentDuration().getValue_UwyO8pc();
        Duration last = (Duration) this.lastSent.get(mapKey);
        if (last == null || Duration.compareTo_LRDsOJo(Duration.minus_LRDsOJo(now, last.unbox_impl()), ThrottleWindow.WINDOW) >= 0) {
            // The timestamp moves only when an event is sent, so suppressed calls never extend the
            // window.
            this.lastSent.put(mapKey, Duration.box_impl(now));
            Analytics.logEvent(getEventsTracker(), eventName, null, false, null, null, null, count, 0L, 0L, key, null, null, 7614);
        }
    }
}
