/*
 * Collects a flow and, on each emitted value, logs a debug line and zeroes the five session
 * counters held on the shared RewardedSettings object.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class AdEventCounterResetCollector implements FlowCollector {
    public final RewardedSettings counter;

    public AdEventCounterResetCollector(RewardedSettings rewardedSettings) {
        this.counter = rewardedSettings;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        RewardedSettings rewardedSettings = this.counter;
        ((DebugLogger) rewardedSettings.deps.getLogger()).debug("[AdEventCounter][resetSessionCounters]");
        rewardedSettings.firstSessionCount = 0;
        rewardedSettings.secondSessionCount = 0;
        rewardedSettings.thirdSessionCount = 0;
        rewardedSettings.fourthSessionCount = 0;
        rewardedSettings.fifthSessionCount = 0;
        return Unit.INSTANCE;
    }
}
