/*
 * Wraps a state flow so every downstream collector is fed through a StateCollector rather than
 * receiving the upstream values directly.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class StateFlowWrapper2 implements Flow {
    public final Flow upstream;

    public StateFlowWrapper2(MutableStateFlow upstream) {
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object result = upstream.collect(new StateCollector(flowCollector), continuation);
        // A state flow's collect never finishes normally, so the suspension marker is what is
        // returned; the Unit return covers a normal finish.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        return Unit.INSTANCE;
    }
}
