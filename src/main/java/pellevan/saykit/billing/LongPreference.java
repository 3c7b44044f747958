/*
 * Caches a long stored in SharedPreferences under one key, with null meaning the key is absent.
 */
package pellevan.saykit.billing;

import android.content.SharedPreferences;

public final class LongPreference {
    public final SharedPreferences prefs;
    public final String key;
    public Long value;

    public LongPreference(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
        // Contains is checked first, so a missing key reads as null rather than 0.
        value = prefs.contains(key) ? Long.valueOf(prefs.getLong(key, 0L)) : null;
    }

    public final void setValue(Object o) {
        Long newValue = (Long) o;
        value = newValue;
        SharedPreferences.Editor editor = prefs.edit();
        // Null removes the key; apply saves in the background while value is updated immediately.
        if (newValue == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, newValue);
        }
        editor.apply();
    }
}
