package pellevan.saykit.billing;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;

import kotlin.Result;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Resumes the waiting coroutine with a SuccessResult2 that wraps the loaded form.
 */
public final class ConsentFormLoadCallback implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    public final CancellableContinuationImpl continuation;

    public ConsentFormLoadCallback(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm form) {
        GoogleConsentForm consentForm = new GoogleConsentForm(form);
        SuccessResult2 success = new SuccessResult2(consentForm);
        CancellableContinuationImpl continuation = this.continuation;
        // The coroutine is resumed only if it is still active.
        if (continuation.isActive()) {
            Result.Companion companion = Result.Companion;
            continuation.resumeWith(Result.constructor_impl(success));
        }
    }
}
