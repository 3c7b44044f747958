/*
 * Wraps a MutableStateFlow so its values reach the downstream collector through a MappedCollector.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class StateFlowWrapper implements Flow {
    @NonNull
    public final Flow upstream;

    /**
     * The constructor takes a MutableStateFlow but keeps it only as a Flow, so this wrapper reads
     * from it and never sets its value.
     */
    public StateFlowWrapper(@NonNull MutableStateFlow upstream) {
        this.upstream = upstream;
    }

    @Override
    @Nullable
    public Object collect(@NonNull FlowCollector collector, @NonNull Continuation continuation) {
        Object result = this.upstream.collect(new MappedCollector(collector), continuation);
        // A state flow's collect does not complete normally, so usually only the suspension marker
        // or an exception comes back here, and the Unit branch exists to meet the Flow contract.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
