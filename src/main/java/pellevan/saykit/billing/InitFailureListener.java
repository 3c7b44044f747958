/*
 * Bridges a Google Play services Task failure into a suspended coroutine by resuming the waiting
 * continuation with the exception, so the awaiting caller throws it.
 */
package pellevan.saykit.billing;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.Result;
import kotlin.ResultKt;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class InitFailureListener implements OnFailureListener {
    public final CancellableContinuationImpl continuation;

    public InitFailureListener(CancellableContinuationImpl cancellableContinuationImpl) {
        this.continuation = cancellableContinuationImpl;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exception) {
        // Skipped when the continuation has already been resumed or cancelled, which avoids
        // resuming it twice.
        if (this.continuation.isActive()) {
            this.continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(exception)));
        }
    }
}
