/*
 * Emits one value into a shared flow from a suspend call site.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.MutableSharedFlow;

public abstract class FlowEmitter {
    public static final Object emitValue(MutableSharedFlow flow, Object value, Continuation continuation) {
        Object result = flow.emit(value, continuation);
        // A suspension marker is passed up so the caller suspends too; otherwise the emit has
        // finished and Unit is returned.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
