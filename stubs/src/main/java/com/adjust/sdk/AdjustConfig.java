package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for Adjust's config (see Adjust): it keeps what it is set, and shows it in the log.
 */
public final class AdjustConfig {
    public final String appToken;
    public final String environment;
    public String fbAppId;
    public String externalDeviceId;
    public boolean costDataInAttribution;
    public LogLevel logLevel;
    public OnAttributionChangedListener attributionListener;
    public OnDeferredDeeplinkResponseListener deferredDeeplinkListener;

    /**
     * The context is ignored, and the token and environment are stored unchecked. The real
     * AdjustConfig keeps the application context and validates both values.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public void setExternalDeviceId(String externalDeviceId) {
        this.externalDeviceId = externalDeviceId;
    }

    public void enableCostDataInAttribution() {
        costDataInAttribution = true;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        deferredDeeplinkListener = listener;
    }

    @Override
    public String toString() {
        return "AdjustConfig{appToken=" + appToken + ", environment=" + environment + ", fbAppId=" + fbAppId
                + ", externalDeviceId=" + externalDeviceId + ", costData=" + costDataInAttribution + ", logLevel=" + logLevel + "}";
    }
}
