/*
 * Wraps an upstream flow so each value passes through a FilteringCollector2 before it reaches the
 * downstream collector.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class EventFlowWrapper implements Flow {

    @NonNull
    public final Flow upstream;

    public EventFlowWrapper(@NonNull Flow upstream) {
        super();
        this.upstream = upstream;
    }

    @Override
    @Nullable
    public Object collect(@NonNull FlowCollector collector, @NonNull Continuation continuation) {
        // collect returns COROUTINE_SUSPENDED while the upstream is suspended. That marker must be
        // handed back unchanged, and any completed result is replaced by Unit.
        Object result = this.upstream.collect(new FilteringCollector2(collector), continuation);

        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
