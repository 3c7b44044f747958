package com.applovin.mediation.adapter;

import com.applovin.mediation.MaxError;

/**
 * Stand-in for the error an adapter reports to MAX, which MAX hands on as the ad's error: a code
 * (MaxError.NO_FILL for a no fill) and a message.
 */
public class MaxAdapterError extends MaxError {
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(MaxError.NO_FILL, "No Fill");
    public static final MaxAdapterError UNSPECIFIED = new MaxAdapterError(-1, "Unspecified Error");
    public static final MaxAdapterError NO_CONNECTION = new MaxAdapterError(-2, "No Connection");
    public static final MaxAdapterError SERVER_ERROR = new MaxAdapterError(-3, "Server Error");
    public static final MaxAdapterError TIMEOUT = new MaxAdapterError(-4, "Timeout");
    public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError(-5, "Ad Display Failed");

    public MaxAdapterError(int code, String message) {
        super(code, message);
    }
}
