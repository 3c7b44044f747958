/*
 * Wraps an upstream flow so each emitted value passes through a MappedCollector6 before it reaches
 * the caller's collector.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow6 implements Flow {
    @NonNull
    public final Flow upstream;

    public MappedFlow6(@NonNull Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    @Nullable
    public Object collect(@NonNull FlowCollector collector, @NonNull Continuation continuation) {
        Object result = upstream.collect(new MappedCollector6(collector), continuation);
        // The suspension marker is passed on as it is, and any other result becomes Unit, which is
        // what a completed collect returns.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
