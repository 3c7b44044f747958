/*
 * Exposes shared preferences, a logger, the PlatformBridge returned by getHttpClient and a
 * CurrentDuration source, all non-null.
 */
package pellevan.saykit.billing;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import pellevan.shared.platform.CurrentDuration;

public interface PlatformServices {
    @NonNull SharedPreferences getSharedPreferences();

    @NonNull LoggerProvider getLogger();

    @NonNull PlatformBridge getHttpClient();

    @NonNull CurrentDuration getCurrentDuration();
}
