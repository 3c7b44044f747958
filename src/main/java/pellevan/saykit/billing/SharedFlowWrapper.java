/*
 * A Flow over a MutableSharedFlow that collects through a FilteredFlowCollector wrapped around the
 * caller's collector.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class SharedFlowWrapper implements Flow {
   public final Flow flow;

   public SharedFlowWrapper(MutableSharedFlow flow) {
      this.flow = flow;
   }

   @Override
   public final Object collect(FlowCollector collector, Continuation continuation) {
      // The suspension marker is passed back when the collect suspends; any other result is
      // reported as Unit.
      Object result = this.flow.collect(new FilteredFlowCollector(collector), continuation);
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
   }
}
