package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK, which can't be had here: it only knows whether it was
 * initialized.
 */
public final class FacebookSdk {
    private static volatile boolean initialized;

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
