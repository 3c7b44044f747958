package pellevan.saykit.billing;

import java.util.Iterator;
import java.util.Map;

import pellevan.saykit.internal.StorageImpl;

/**
 * Decides whether an analytics event may be sent, for EventsTracker; the service getters below only
 * delegate to the wrapped services.
 */
public final class FilteredEventsTracker implements EventFilterServices {
    public final EventFilterServices tracker;

    public FilteredEventsTracker(EventFilterServices tracker) {
        this.tracker = tracker;
    }

    /**
     * A runtime filter entry for the event name decides first: 0 blocks the event, and any other
     * number allows it. Only events with no entry are checked against the configured log level,
     * or the level the game set through SayKit.Debug.overrideTrackLevel in its place.
     */
    public final boolean isEventAllowed(String eventName, LogLevel logLevel) {
        RemoteSettings ts = RemoteConfigManager.config.getRuntime();
        Map<String, Integer> map = ts.getAnalytic_log_filter();
        Integer isEnabled = map == null ? null : map.get(eventName);
        if (isEnabled == null) {
            Integer override = this.tracker.getStorage().getTrackLevelOverride();
            int level = override != null ? override : ts.getAnalytic_log_level();
            LogLevel defaultMinimalLogLevel = null;
            Iterator iterator = LogLevel.ENTRIES.iterator();
            while (iterator.hasNext()) {
                LogLevel candidate = (LogLevel) iterator.next();
                if (candidate.value == level) {
                    defaultMinimalLogLevel = candidate;
                    break;
                }
            }
            // A configured level matching no LogLevel value falls back to Verbose.
            if (defaultMinimalLogLevel == null) {
                defaultMinimalLogLevel = LogLevel.Verbose;
            }
            // Passes when the event's value is at or below the configured one, e.g. configured 2
            // allows 1 and 2 but rejects 3.
            boolean allowed = logLevel.value <= defaultMinimalLogLevel.value;
            if (!allowed) {
                this.tracker.getLogger().log("EventsTracker", "isEventAllowed", "Event " + eventName + " has too low level");
            }
            return allowed;

        } else if (isEnabled.intValue() == 0) {
            this.tracker.getLogger().log("EventsTracker", "isEventAllowed", "Event " + eventName + " is disabled in runtime config");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Logger getLogger() {
        return this.tracker.getLogger();
    }

    @Override
    public StorageImpl getStorage() {
        return this.tracker.getStorage();
    }
}
