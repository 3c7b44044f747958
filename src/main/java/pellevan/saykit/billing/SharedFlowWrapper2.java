/*
 * Wraps a shared flow so every downstream collector is fed through a CollectorWrapper2 rather than
 * receiving the upstream values directly.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class SharedFlowWrapper2 implements Flow {
    public final Flow upstream;

    public SharedFlowWrapper2(MutableSharedFlow upstream) {
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object result = upstream.collect(new CollectorWrapper2(flowCollector), continuation);
        // A shared flow's collect never finishes normally, so in practice the suspension marker is
        // what comes back; the Unit return covers a normal finish.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        return Unit.INSTANCE;
    }
}
