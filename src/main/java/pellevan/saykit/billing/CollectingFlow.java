/*
 * Wraps a shared flow so that each collector receives its values through a TaggingCollector built
 * with this flow's tag, leaving the upstream values themselves unchanged.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class CollectingFlow implements Flow {
    public final Flow upstream;
    public final String tag;

    public CollectingFlow(MutableSharedFlow upstream, String tag) {
        this.upstream = upstream;
        this.tag = tag;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object result = upstream.collect(new TaggingCollector(flowCollector, tag), continuation);
        // The suspension marker must be handed straight back so the coroutine can resume later;
        // only a normal finish of the upstream collect yields Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        return Unit.INSTANCE;
    }
}
