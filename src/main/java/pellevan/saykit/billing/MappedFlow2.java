/*
 * Flow decorator that collects from a FlowCollectorAdapter source, passing each emission through a
 * MappedCollector wrapped around the downstream collector.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow2 implements Flow {
    public final FlowCollectorAdapter source;

    public MappedFlow2(FlowCollectorAdapter flowCollectorAdapter) {
        this.source = flowCollectorAdapter;
    }

    @Override // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object collect = this.source.collect(new MappedCollector(flowCollector), continuation);
        // Passes COROUTINE_SUSPENDED through so the caller suspends; otherwise collection has
        // finished and Unit is returned.
        return collect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collect : Unit.INSTANCE;
    }
}
