/*
 * Flow collector that ignores each emitted value and instead asks a FloorStore to handle an UPDATE
 * action, so every upstream emission triggers one update.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.FlowCollector;

public final class UnitEmitter implements FlowCollector {
    public final FloorStore target;

    public UnitEmitter(FloorStore floorStore) {
        this.target = floorStore;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object value, Continuation continuation) {
        Object result = this.target.handle(FloorAction.UPDATE, continuation);
        // Forwards suspension from handle and otherwise reports Unit, discarding whatever handle
        // returned.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
