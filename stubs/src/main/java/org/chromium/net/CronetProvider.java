package org.chromium.net;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Cronet's provider of engines, which can't be had here: the device has no provider,
 * so the code's own OkHttp transport runs.
 */
public abstract class CronetProvider {
    public static List<CronetProvider> getAllProviders(Context context) {
        return Collections.emptyList();
    }

    public abstract CronetEngine.Builder createBuilder();

    public abstract String getName();

    public abstract boolean isEnabled();
}
