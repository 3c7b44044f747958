/*
 * Wraps a source flow so that each downstream collector is wrapped in a DelegatingCollector before
 * the source is collected. Values reach the caller only through that wrapper, and a suspended
 * marker from the source is passed on unchanged.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class DelegatingFlow implements Flow {
    public final Flow source;

    public DelegatingFlow(Flow flow) {
        this.source = flow;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object collect = this.source.collect(new DelegatingCollector(flowCollector), continuation);
        return collect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collect : Unit.INSTANCE;
    }
}
