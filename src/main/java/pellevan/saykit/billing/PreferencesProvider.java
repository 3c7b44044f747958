/*
 * Supplies one non-null SharedPreferences instance to code that stores settings.
 */
package pellevan.saykit.billing;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Provider for SharedPreferences.
 */
public interface PreferencesProvider {
    @NonNull
    SharedPreferences getSharedPreferences();
}
