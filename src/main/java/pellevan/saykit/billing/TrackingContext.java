/*
 * Declares what tracking code needs: events tracker and billing client, a timer config source,
 * clock, current duration and time differ, a coroutine scope and a logger.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface TrackingContext {
    public abstract Analytics getEventsTracker();

    public abstract AdConfigSource getTimer();

    public abstract Observer2 getClock();

    public abstract CoroutineScope getScope();

    public abstract Analytics2 getBillingClient();

    public abstract CurrentDuration getCurrentDuration();

    public abstract LoggerProvider getLogger();

    public abstract TimeDiffer getTimeDiffer();
}
