/*
 * Completes a suspended consent-form load by turning the platform's load callback into a
 * ConsentLoadSuccess handed to the waiting coroutine.
 */
package pellevan.saykit.billing;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Resumes the waiting coroutine with a ConsentLoadSuccess that wraps the loaded form.
 */
public final class ConsentFormLoadCallback implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    public final CancellableContinuation continuation;

    public ConsentFormLoadCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm form) {
        GoogleConsentForm consentForm = new GoogleConsentForm(form);
        ConsentLoadSuccess success = new ConsentLoadSuccess(consentForm);
        // Resuming only while active skips a continuation that was already cancelled or completed.
        if (continuation.isActive()) {
            continuation.resumeWith(success);
        }
    }
}
