/*
 * Exposes the Android context, two coroutine scopes (getScope and getFeatureScope), native ad
 * state, a logger, and the Analytics and ConfigProvider2 objects that ad code depends on.
 */
package pellevan.saykit.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import kotlinx.coroutines.CoroutineScope;

public interface AdsContextProvider {
    @NonNull Context getContext();

    @NonNull Analytics getCoroutineScope();

    @NonNull ConfigProvider2 getClock();

    @NonNull CoroutineScope getScope();

    @NonNull NativeAdsState getNativeAdsState();

    @NonNull LoggerProvider getLogger();

    @NonNull CoroutineScope getFeatureScope();
}
