/*
 * Declares a narrower set of service accessors for callers that need only these: storage,
 * settings, logging, network config, duration and time-difference sources, a playtime timer and
 * event tracking.
 */
package pellevan.saykit.billing;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface AppServices5 {
    Callbacks getDatabase();

    SkipIntervalsProvider getSettings();

    LoggerProvider getScope();

    Analytics getClock();

    ConfigProvider2 getNetwork();

    Settings getStorage();

    CurrentDuration getCurrentDuration();

    TimeDiffer getTimeDiffer();

    SessionProvider getPlaytimeTimer();

    EventTrackerProvider getEventTracker();
}
