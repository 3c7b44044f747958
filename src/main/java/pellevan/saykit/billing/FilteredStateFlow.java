/*
 * Wraps a mutable state flow as a plain Flow and routes each collection through a
 * FilteredStateCollector built around the caller's collector. collect passes COROUTINE_SUSPENDED
 * straight back so the coroutine can resume later. Otherwise it reports completion with Unit.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FilteredStateFlow implements Flow {
  public final Flow source;

  public FilteredStateFlow(final MutableStateFlow source) {
    this.source = source;
  }

  @Override
  public Object collect(final FlowCollector collector, final Continuation $completion) {
    final Object result = source.collect(new FilteredStateCollector(collector), $completion);
    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return result;
    }
    return Unit.INSTANCE;
  }
}
