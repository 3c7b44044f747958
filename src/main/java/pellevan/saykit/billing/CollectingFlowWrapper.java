/*
 * Wraps any flow so that every downstream collector is fed through a CollectorWrapper instead of
 * receiving the upstream values directly.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class CollectingFlowWrapper implements Flow {
    public final Flow upstream;

    public CollectingFlowWrapper(Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object result = upstream.collect(new CollectorWrapper(flowCollector), continuation);
        // Returning the suspension marker unchanged lets the caller suspend; only a completed
        // upstream collect returns Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        return Unit.INSTANCE;
    }
}
