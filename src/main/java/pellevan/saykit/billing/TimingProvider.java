/*
 * Supplies timer, analytics, current-duration and time-difference objects for timing-related code.
 */
package pellevan.saykit.billing;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface TimingProvider {
    AdConfigSource getTimer();
    SkipIntervalsProvider getAnalytics();
    CurrentDuration getCurrentDuration();
    TimeDiffer getTimeDiffer();
}
