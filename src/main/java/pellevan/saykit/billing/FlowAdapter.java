/*
 * Flow decorator that routes upstream emissions through a StatusCollector wrapped around the
 * downstream collector.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowAdapter implements Flow {
    public final Flow flow;

    public FlowAdapter(Flow flow) {
        this.flow = flow;
    }

    @Override // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object emit = this.flow.collect(new StatusCollector(flowCollector), continuation);
        // Passes COROUTINE_SUSPENDED through so the caller suspends; otherwise collection has
        // finished and Unit is returned.
        return emit == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? emit : Unit.INSTANCE;
    }
}
