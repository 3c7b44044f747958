package com.unity3d.mediation;

import android.content.Context;

import stubs.ads.StandInAds;

/**
 * Stand-in for Unity LevelPlay, which can't be had here: init answers after a short delay; the test
 * suite is a plain screen.
 */
public final class LevelPlay {
    private LevelPlay() {
    }

    public static String getSdkVersion() {
        return "8.0.0-stand-in";
    }

    public static void setMetaData(String key, String value) {
    }

    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        StandInAds.later(StandInAds.INIT_DELAY_MS, () -> listener.onInitSuccess(new LevelPlayConfiguration(request.appKey)));
    }

    public static void launchTestSuite(Context context) {
        StandInAds.openScreen(context, "LevelPlay Test Suite");
    }
}
