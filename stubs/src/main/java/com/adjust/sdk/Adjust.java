package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Adjust SDK, which can't be had here. It logs the config and the push token it
 * is handed (tag "Adjust"), and a short while after initSdk it answers the config's attribution
 * listener with the campaign and creative the host (the example or a test) set through
 * setAttributionAnswer; with none set it never answers, as before Adjust's server has attributed
 * the install.
 */
public final class Adjust {
    /** How long the stand-in's server takes to attribute the install. */
    public static final long ANSWER_DELAY_MILLIS = 3000;

    private static volatile AdjustAttribution answer;

    private Adjust() {
    }

    /** The host's part: the attribution the stand-in's server gives this install. */
    public static void setAttributionAnswer(String campaign, String creative) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.campaign = campaign;
        attribution.creative = creative;
        answer = attribution;
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        Log.i("Adjust", "initSdk " + adjustConfig);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            AdjustAttribution attribution = answer;
            if (attribution != null && adjustConfig.attributionListener != null) {
                Log.i("Adjust", "attribution " + attribution);
                adjustConfig.attributionListener.onAttributionChanged(attribution);
            }
        }, ANSWER_DELAY_MILLIS);
    }

    public static void setPushToken(String token, Context context) {
        Log.i("Adjust", "setPushToken " + token);
    }
}
