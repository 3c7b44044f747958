/*
 * Flow decorator over a mutable shared flow that hands each emission to a SharedFlowCollector
 * wrapped around the downstream collector.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class SharedFlowAdapter implements Flow {
    public final Flow flow;

    public SharedFlowAdapter(MutableSharedFlow mutableSharedFlow) {
        this.flow = mutableSharedFlow;
    }

    @Override // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object collect = this.flow.collect(new SharedFlowCollector(flowCollector), continuation);
        // Collecting a SharedFlow never completes normally, so this call ends by suspension or
        // cancellation rather than by returning Unit.
        return collect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collect : Unit.INSTANCE;
    }
}
