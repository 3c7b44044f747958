/*
 * Wraps a Google Mobile Ads AdError as the SDK's ErrorInfo, copying its code and message once and
 * sorting the code into flags in the constructor: 3 or 9 is retryable, 2 counts as temporary, 1 or
 * 11 is an invalid request, and no code is fatal. describe extends the interface's default text
 * with the chain of causes.
 */
package pellevan.saykit.billing;

import com.google.android.gms.ads.AdError;

import kotlin.text.StringsKt;

public final class AdmobAdError implements ErrorInfo {
    public final AdError gmaError;
    public final int code;
    public final boolean invalidRequest;
    public final String message;
    public final boolean noFill;
    public final AdNetwork network;
    public final boolean retryable;

    public AdmobAdError(AdError gmaError) {
        this.gmaError = gmaError;
        this.network = AdNetwork.Admob;
        this.code = gmaError.getCode();
        this.message = gmaError.getMessage();
        int code = this.code;
        this.retryable = code == 3 || code == 9;
        this.noFill = code == 2;
        this.invalidRequest = code == 11 || code == 1;
    }

    @Override
    public AdNetwork getNetwork() {
        return this.network;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public boolean isRetryable() {
        return this.retryable;
    }

    @Override
    public boolean isTemporary() {
        return this.noFill;
    }

    @Override
    public boolean isFatal() {
        return false;
    }

    @Override
    public boolean isInvalidRequest() {
        return this.invalidRequest;
    }

    @Override
    public String describe() {
        StringBuilder builder = new StringBuilder();
        // removeSuffix cuts off a trailing ']' from the default text, so the cause can be added
        // inside the same brackets and one bracket closed at the end.
        builder.append(StringsKt.removeSuffix(ErrorInfo.super.describe(), "]"));
        AdError cause = this.gmaError.getCause();
        if (cause != null) {
            builder.append(", cause: ");
            // Each cause is wrapped and described the same way, so a chain of causes nests level
            // by level until getCause returns null.
            builder.append(new AdmobAdError(cause).describe());
        }
        return builder.append(']').toString();
    }

    @Override
    public String toString() {
        return "AdmobAdError(code=" + this.code + ", message='" + this.message + "', gma=" + this.gmaError + ')';
    }
}
