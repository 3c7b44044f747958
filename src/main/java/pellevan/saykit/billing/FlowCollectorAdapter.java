/*
 * Exposes a MutableSharedFlow as a plain Flow, and routes each collection through a
 * CollectorWrapper built around the caller's collector.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class FlowCollectorAdapter implements Flow {
    public final Flow flow;

    public FlowCollectorAdapter(MutableSharedFlow flow) {
        this.flow = flow;
    }

    @Override
    public Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object objCollect = this.flow.collect(new CollectorWrapper(flowCollector), continuation);
        // Returns the suspension marker unchanged so the caller suspends; any other result of
        // collect becomes Unit.
        return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
    }
}
