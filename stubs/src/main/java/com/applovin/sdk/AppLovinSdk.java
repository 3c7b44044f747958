package com.applovin.sdk;

import android.content.Context;

import stubs.ads.StandInAds;

/**
 * Stand-in for the AppLovin MAX SDK, which can't be had here: init answers after a short delay;
 * the mediation debugger is a plain screen.
 */
public final class AppLovinSdk {
    private static AppLovinSdk instance;
    private final Context context;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(context);
        return instance;
    }

    /** The SDK of the app once it got one (stand-in only: custom network adapters are created with it). */
    public static synchronized AppLovinSdk current() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        StandInAds.later(StandInAds.INIT_DELAY_MS, () -> listener.onSdkInitialized(new AppLovinSdkConfiguration(configuration.sdkKey)));
    }

    public void showMediationDebugger() {
        StandInAds.openScreen(context, "MAX Mediation Debugger");
    }
}
