/*
 * Bridges a Play services Task failure into a suspended coroutine. onFailure resumes the held
 * continuation with the exception wrapped as a failed Result, so the suspended caller sees that
 * exception thrown.
 */
package pellevan.saykit.billing;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.Result;
import kotlin.ResultKt;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ResumeOnFailureListener implements OnFailureListener {
  public final CancellableContinuationImpl continuation;

  public ResumeOnFailureListener(final CancellableContinuationImpl continuation) {
    this.continuation = continuation;
  }

  @Override
  public final void onFailure(final Exception exception) {
    final CancellableContinuationImpl target = this.continuation;
    final Object failure = ResultKt.createFailure(exception);
    target.resumeWith(Result.constructor_impl(failure));
  }
}
