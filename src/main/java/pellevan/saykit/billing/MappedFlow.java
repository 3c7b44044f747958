/*
 * A Flow that collects its upstream through a FilteringFlowCollector wrapped around the caller's
 * collector.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow implements Flow {
   public final Flow flow;

   public MappedFlow(Flow flow) {
      this.flow = flow;
   }

   @Override
   public final Object collect(FlowCollector collector, Continuation continuation) {
      // If the upstream collect suspends, the suspension marker is passed back so the coroutine
      // machinery resumes later. Otherwise the call finishes with Unit, whatever value the
      // upstream returned.
      Object result = this.flow.collect(new FilteringFlowCollector(collector), continuation);
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
   }
}
