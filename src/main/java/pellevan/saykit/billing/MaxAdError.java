/*
 * Wraps an AppLovin MAX error as an ErrorInfo. It copies the error's code and message and derives
 * four flags from the code at construction. The interface queries map onto those flags, and
 * describe adds the mediated network's details to the base description.
 */
package pellevan.saykit.billing;

import com.applovin.mediation.MaxError;

import kotlin.text.StringsKt;

import pellevan.shared.util.StringKt;

public final class MaxAdError implements ErrorInfo {
    public final MaxError error;
    public final AdNetwork network;
    public final int code;
    public final String message;
    public final boolean isNoFill;
    public final boolean isNetworkError;
    public final boolean isInvalidAdState;
    public final boolean isDisplayFailed;

    public MaxAdError(MaxError error) {
        this.error = error;
        this.network = AdNetwork.Max;
        code = error.getCode();
        message = error.getMessage();
        // Codes -5001 and 204 set isNoFill, -1001 and -1009 set isNetworkError, -23 sets
        // isInvalidAdState and -5603 sets isDisplayFailed; any other code sets no flag.
        isNoFill = code == -5001 || code == 204;
        isNetworkError = code == -1001 || code == -1009;
        isInvalidAdState = code == -23;
        isDisplayFailed = code == -5603;
    }

    @Override
    public AdNetwork getSource() {
        return network;
    }

    @Override
    public String describe() {
        StringBuilder message = new StringBuilder();
        // The base text loses its closing bracket so that extra fields can be added inside it, and
        // the bracket is restored at the end.
        message.append(StringsKt.removeSuffix(ErrorInfo.super.describe(), "]"));

        Integer mediatedNetworkErrorCode = error.getMediatedNetworkErrorCode();
        // A zero or negative mediated code is treated as absent; the mediated message is added
        // only if it is non-blank after trimming.
        if (mediatedNetworkErrorCode <= 0) {
            mediatedNetworkErrorCode = null;
        }
        if (mediatedNetworkErrorCode != null) {
            message.append(", mediatedNetworkErrorCode: " + mediatedNetworkErrorCode);
        }

        String mediatedNetworkErrorMessage = error.getMediatedNetworkErrorMessage();
        if (mediatedNetworkErrorMessage != null) {
            mediatedNetworkErrorMessage = StringKt.getTrimOrNullIfBlank(mediatedNetworkErrorMessage);
            if (mediatedNetworkErrorMessage != null) {
                message.append(", mediatedNetworkErrorMessage: " + mediatedNetworkErrorMessage);
            }
        }

        message.append("]");

        return message.toString();
    }

    /**
     * isTemporary reports network errors, isRetryable no fill, isFatal an invalid ad state, and
     * isTimeout a display failure.
     */
    @Override
    public boolean isTemporary() {
        return isNetworkError;
    }

    @Override
    public boolean isRetryable() {
        return isNoFill;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean isFatal() {
        return isInvalidAdState;
    }

    @Override
    public boolean isTimeout() {
        return isDisplayFailed;
    }

    @Override
    public String toString() {
        return "MaxAdError(code=" + code + ", message='" + message + "')";
    }
}
