package pellevan.saykit.billing;

import java.util.Iterator;
import java.util.Map;

/**
 * Wraps a service component and decides whether an analytics event may be sent; the service
 * getters below only delegate to the wrapped tracker.
 */
public final class FilteredEventsTracker implements Analytics, ServiceComponent {
    public final ServiceComponent tracker;

    public FilteredEventsTracker(ActivityComponent tracker) {
        this.tracker = tracker;
    }

    /**
     * A runtime filter entry for the event name decides first: 0 blocks the event, and any other
     * number allows it. Only events with no entry are checked against the configured log level.
     */
    public final boolean isEventAllowed(String eventName, LogLevel logLevel) {
        RemoteSettings ts = RemoteConfigManager.config.getRuntime();
        Map<String, Integer> map = ts.getAnalytic_log_filter();
        Integer isEnabled = map == null ? null : map.get(eventName);
        if (isEnabled == null) {
            int level = ts.getAnalytic_log_level();
            LogLevel defaultMinimalLogLevel = null;
            Iterator iterator = LogLevel.entries.iterator();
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
                BillingLoggerKt.log(this.tracker.getLogger(), "EventsTracker", "isEventAllowed", "Event " + eventName + " has too low level");
            }
            return allowed;

        } else if (isEnabled.intValue() == 0) {
            BillingLoggerKt.log(this.tracker.getLogger(), "EventsTracker", "isEventAllowed", "Event " + eventName + " is disabled in runtime config");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public LoggerProvider getLogger() {
        return this.tracker.getLogger();
    }

    @Override
    public NetworkService getNetwork() {
        return this.tracker.getNetwork();
    }

    @Override
    public ConfigProvider2 getSettings() {
        return this.tracker.getSettings();
    }

    @Override
    public RemoteConfigStore getRemoteConfig() {
        return this.tracker.getRemoteConfig();
    }

    @Override
    public NativeBridge getBridge() {
        return this.tracker.getBridge();
    }
}
