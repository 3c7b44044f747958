/*
 * Collects flow emissions and, for each one, refreshes a shared DurationHolder from its duration
 * source. The emitted value itself is ignored.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class CurrentDurationCollector implements FlowCollector {
    public final DurationHolder holder;

    public CurrentDurationCollector(DurationHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        DurationHolder durationHolder = this.holder;
        durationHolder.lastDuration = durationHolder.source.getCurrentDuration().getValue_UwyO8pc();
        DurationHolder durationHolder2 = this.holder;
        durationHolder2.total = DurationHolder.update(durationHolder2, durationHolder2.total, new DurationUpdate(this.holder));
        return Unit.INSTANCE;
    }
}
