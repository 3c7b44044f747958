/*
 * Exposes a shared flow as a plain Flow whose collectors receive values through a
 * FilteringCollector.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class FlowWrapper implements Flow {
    public final Flow flow;

    public FlowWrapper(MutableSharedFlow flow) {
        this.flow = flow;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        // Each collect call wraps the caller's collector anew, so separate collectors never share
        // that wrapper; a suspension marker is returned as is.
        Object result = flow.collect(new FilteringCollector(collector), continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
