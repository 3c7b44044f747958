/*
 * Caches one SharedPreferences string in memory, loading it when constructed and writing changes
 * back through set.
 */
package pellevan.saykit.billing;

import android.content.SharedPreferences;

import pellevan.shared.util.StringKt;

public final class StringPreference {
    public final SharedPreferences prefs;
    public final String key;
    public String value;

    public StringPreference(SharedPreferences sharedPreferences, String str) {
        this.prefs = sharedPreferences;
        this.key = str;
        // The stored string, or null when the key is absent, is passed through trimOrNullIfBlank
        // before it is cached.
        this.value = StringKt.trimOrNullIfBlank(sharedPreferences.getString(str, null));
    }

    /**
     * The argument must be a String or null: null removes the key, and any other string is stored.
     * The cached value changes right away, before apply writes to disk asynchronously.
     */
    public final void set(Object obj) {
        String str = (String) obj;
        this.value = str;
        SharedPreferences.Editor editor = this.prefs.edit();
        if (str == null) {
            editor.remove(this.key);
        } else {
            editor.putString(this.key, str);
        }
        editor.apply();
    }
}
