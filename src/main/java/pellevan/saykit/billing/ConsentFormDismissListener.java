/*
 * Resumes a suspended coroutine when a UMP consent form is dismissed, passing along the form
 * error, which is null when the dismissal had no error.
 */
package pellevan.saykit.billing;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import kotlinx.coroutines.CancellableContinuation;

public final class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public final CancellableContinuation continuation;

    public ConsentFormDismissListener(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError error) {
        // Only an active continuation is resumed, so a coroutine that was cancelled while the form
        // was open is left alone.
        if (this.continuation.isActive()) {
            this.continuation.resumeWith(error);
        }
    }
}
