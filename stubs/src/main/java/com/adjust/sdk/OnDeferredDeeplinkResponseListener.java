package com.adjust.sdk;

import android.net.Uri;

/**
 * Stand-in for Adjust's deferred deep link listener (see Adjust): it returns whether Adjust should
 * open the link itself.
 */
public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
