/*
 * Serves as a one-argument callback that ignores its argument and resumes a suspended coroutine
 * with Unit.
 */
package pellevan.saykit.billing;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ContinuationResumer implements Function1 {
    public final CancellableContinuationImpl continuation;

    public ContinuationResumer(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public final Object invoke(Object o) {
        Unit unit = Unit.INSTANCE;
        // The isActive check skips a continuation that was already cancelled or resumed, so a late
        // or repeated call has no effect.
        if (continuation.isActive()) {
            continuation.resumeWith(Result.constructor_impl(unit));
        }
        return unit;
    }
}
