/*
 * Wraps a FlowAdapter2 source so that each downstream collector is wrapped in a MappedCollector
 * before the source is collected. Values reach the caller only through that wrapper, and a
 * suspended marker from the source is passed on unchanged.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow5 implements Flow {
    public final FlowAdapter2 source;

    public MappedFlow5(FlowAdapter2 flowAdapter2) {
        this.source = flowAdapter2;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object collect = this.source.collect(new MappedCollector(flowCollector), continuation);
        return collect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collect : Unit.INSTANCE;
    }
}
