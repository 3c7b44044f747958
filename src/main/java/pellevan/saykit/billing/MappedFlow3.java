/*
 * Wraps a SourceFlow as a plain Flow whose collection goes through a PayloadFlowCollector around
 * the caller's collector. COROUTINE_SUSPENDED is passed back unchanged so the caller suspends, and
 * any other result becomes Unit.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow3 implements Flow {
  public final SourceFlow source;

  public MappedFlow3(final SourceFlow source) {
    this.source = source;
  }

  @Override
  public Object collect(final FlowCollector collector, final Continuation $completion) {
    final Object result = source.collect(new PayloadFlowCollector(collector), $completion);
    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return result;
    }
    return Unit.INSTANCE;
  }
}
