package pellevan.saykit.billing;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import kotlin.Result;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Resumes the waiting coroutine with a ConsentLoadFailure as a normal result, not as an exception.
 */
public final class ConsentFormFailureListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    public final CancellableContinuationImpl continuation;

    public ConsentFormFailureListener(CancellableContinuationImpl cancellableContinuationImpl) {
        this.continuation = cancellableContinuationImpl;
    }

    @Override
    public final void onConsentFormLoadFailure(FormError formError) {
        ConsentLoadFailure consentLoadFailure = new ConsentLoadFailure(new ConsentError(formError));
        CancellableContinuationImpl cancellableContinuationImpl = this.continuation;
        // The isActive check skips a continuation that was already resumed or cancelled, so a late
        // callback does not resume it a second time.
        if (cancellableContinuationImpl.isActive()) {
            Result.Companion companion = Result.Companion;
            cancellableContinuationImpl.resumeWith(Result.constructor_impl(consentLoadFailure));
        }
    }
}
