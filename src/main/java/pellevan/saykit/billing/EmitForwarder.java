/*
 * Collects floor updates from a flow and passes each one to the floor store. The value is cast to
 * FloorUpdate, so any other type reaching emit throws ClassCastException. emit never suspends and
 * always returns Unit.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class EmitForwarder implements FlowCollector {
  public final FloorStore target;

  public EmitForwarder(final FloorStore target) {
    this.target = target;
  }

  @Override
  public final Object emit(final Object value, final Continuation $completion) {
    FloorUpdate it = (FloorUpdate) value;
    this.target.update(it);
    return Unit.INSTANCE;
  }
}
