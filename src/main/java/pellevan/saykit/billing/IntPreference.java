/*
 * Caches one nullable int preference in memory and mirrors each write to SharedPreferences, with
 * null meaning the key is absent.
 */
package pellevan.saykit.billing;

import android.content.SharedPreferences;

public final class IntPreference {
  public final SharedPreferences preferences;
  public final String key;
  public Integer value;

  public IntPreference(final SharedPreferences preferences, final String key) {
    this.preferences = preferences;
    this.key = key;
    // contains is checked first so that a missing key reads as null rather than the default 0.
    this.value = this.preferences.contains(this.key) ? this.preferences.getInt(this.key, 0) : null;
  }

  public final void setValue(final Object value) {
    final Integer newValue = (Integer) value;
    this.value = newValue;
    SharedPreferences.Editor editor = this.preferences.edit();
    // Null removes the key, so a later instance for the same key starts with null.
    if (newValue == null) {
      editor.remove(this.key);
    } else {
      editor.putInt(this.key, newValue);
    }

    // apply persists in the background. The in-memory value is already updated, so reads through
    // this object see the new value at once.
    editor.apply();
  }
}
