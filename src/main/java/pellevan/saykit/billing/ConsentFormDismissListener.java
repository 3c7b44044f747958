package pellevan.saykit.billing;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import kotlin.Result;

import kotlinx.coroutines.CancellableContinuation;

public final class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public final CancellableContinuation continuation;

    public ConsentFormDismissListener(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError error) {
        if (this.continuation.isActive()) {
            Result.Companion companion = Result.Companion;
            this.continuation.resumeWith(error);
        }
    }
}
