package com.unity3d.mediation;

/**
 * Stand-in for LevelPlay's ad error: a code (509: no fill) and a message.
 */
public final class LevelPlayAdError {
    public static final int NO_FILL = 509;

    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
