package com.applovin.sdk;

/**
 * Stand-in for MAX's answer to init: the SDK key it was initialized with.
 */
public final class AppLovinSdkConfiguration {
    public final String sdkKey;

    AppLovinSdkConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration(sdkKey=" + sdkKey + ")";
    }
}
