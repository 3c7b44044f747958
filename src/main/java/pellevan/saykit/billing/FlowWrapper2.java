/*
 * Adapts an EventFlowSource into a Flow by collecting it through an EventFlowCollector that wraps
 * the downstream collector.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowWrapper2 implements Flow {

    @NonNull
    public final EventFlowSource upstream;

    public FlowWrapper2(@NonNull EventFlowSource upstream) {
        super();
        this.upstream = upstream;
    }

    @Override
    @Nullable
    public Object collect(@NonNull FlowCollector collector, @NonNull Continuation continuation) {
        Object result = this.upstream.collect(new EventFlowCollector(collector), continuation);

        // The suspension marker is returned untouched so the coroutine can be resumed later, and a
        // finished collection yields Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
