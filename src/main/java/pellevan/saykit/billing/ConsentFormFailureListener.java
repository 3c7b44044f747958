/*
 * Passes a UMP consent form load failure into a suspended coroutine by resuming its continuation
 * with a ConsentLoadFailure that wraps the FormError.
 */
package pellevan.saykit.billing;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import kotlinx.coroutines.CancellableContinuation;

public final class ConsentFormFailureListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    public final CancellableContinuation continuation;

    public ConsentFormFailureListener(CancellableContinuation cancellableContinuationImpl) {
        this.continuation = cancellableContinuationImpl;
    }

    @Override
    public final void onConsentFormLoadFailure(FormError formError) {
        ConsentLoadFailure consentLoadFailure = new ConsentLoadFailure(new ConsentError(formError));
        // Resuming only while active means a failure arriving after cancellation or an earlier
        // resume is dropped.
        if (this.continuation.isActive()) {
            this.continuation.resumeWith(consentLoadFailure);
        }
    }
}
