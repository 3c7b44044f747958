/*
 * Feeds a task failure into a suspended coroutine.
 */
package pellevan.saykit.billing;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.Result;
import kotlin.ResultKt;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class FailureResumer implements OnFailureListener {
    public final CancellableContinuationImpl continuation;

    public FailureResumer(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onFailure(Exception error) {
        // The exception is wrapped as a failed Result, so the coroutine resumes by throwing it
        // where it was suspended.
        continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(error)));
    }
}
