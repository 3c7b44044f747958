/*
 * Collects a source flow and hands each item to a QueuedEmitter built from the downstream
 * collector and a mapper.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow4 implements Flow {
    public final SourceFlow source;
    public final FlowMapper mapper;

    public MappedFlow4(SourceFlow source, FlowMapper mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        // A fresh QueuedEmitter is made for each collect call; a suspension marker is returned as
        // is, and any other result becomes Unit.
        Object result = source.collect(new QueuedEmitter(collector, mapper), continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
