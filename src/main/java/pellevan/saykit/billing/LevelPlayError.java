/*
 * Adapts an IronSource or LevelPlay ad error to ErrorInfo by copying its code and message and
 * tagging the source as LevelPlay. Four predicates check the code against fixed sets. The sets
 * don't overlap, so a code matches at most one of retryable, temporary, fatal or timeout, and a
 * code in none of them returns false from all four.
 */
package pellevan.saykit.billing;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.LevelPlayAdError;

public final class LevelPlayError implements ErrorInfo {
    public final int code;
    public final String message;
    public final AdNetwork source;

    /**
     * Both constructors read the same two values, so errors from either SDK type are classified by
     * code in the same way.
     */
    public LevelPlayError(IronSourceError error) {
        this.source = AdNetwork.LevelPlay;
        this.code = error.getErrorCode();
        this.message = error.getErrorMessage();
    }

    public LevelPlayError(LevelPlayAdError adError) {
        this.source = AdNetwork.LevelPlay;
        this.code = adError.getErrorCode();
        this.message = adError.getErrorMessage();
    }

    @Override
    public final boolean isRetryable() {
        int i = this.code;
        return i == 509 || i == 606 || i == 706 || i == 1024 || i == 1035 || i == 1058 || i == 1158 || i == 1044 || i == 1045;
    }

    @Override
    public final boolean isTemporary() {
        int i = this.code;
        return i == 520 || i == 608 || i == 708 || i == 1025 || i == 1052 || i == 1055;
    }

    @Override
    public final boolean isFatal() {
        int i = this.code;
        return i == 1022 || i == 1036 || i == 1064 || i == 1067;
    }

    @Override
    public final AdNetwork getSource() {
        return this.source;
    }

    /**
     * Codes 505, 506 and 527 return true straight away. Otherwise the switch falls through its
     * four cases, so 1019 returns true and 1022 returns false.
     */
    @Override
    public final boolean isTimeout() {
        int i = this.code;
        if (i != 505 && i != 506 && i != 527) {
            switch (i) {
                case 1018:
                case 1019:
                case 1020:
                case 1021:
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    @Override
    public final int getCode() {
        return this.code;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }

    @Override
    public final String toString() {
        // The message is wrapped in single quotes, and a null message prints as null.
        return "LevelPlayAdError(code=" + this.code + ", message='" + this.message + "')";
    }
}
