package pellevan.saykit.billing;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import kotlin.Result;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public final CancellableContinuationImpl continuation;

    public ConsentFormDismissListener(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError error) {
        if (this.continuation.isActive()) {
            Result.Companion companion = Result.Companion;
            this.continuation.resumeWith(Result.constructor_impl(error));
        }
    }
}
