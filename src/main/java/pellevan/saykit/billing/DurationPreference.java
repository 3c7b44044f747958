/*
 * Caches a duration stored under one SharedPreferences key as milliseconds. It reads once at
 * construction; each setValue then updates the cache and writes back asynchronously via apply.
 */
package pellevan.saykit.billing;

import android.content.SharedPreferences;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class DurationPreference {
    public final String key;
    public final SharedPreferences preferences;
    public long value;

    public DurationPreference(SharedPreferences preferences, String str) {
        this.preferences = preferences;
        this.key = str;
        // A missing key reads as 0, so the initial value is a zero duration.
        this.value = DurationKt.toDuration(preferences.getLong(str, 0L), DurationUnit.MILLISECONDS);
    }

    public final void setValue(Object duration) {
        // The cast throws for anything but a Duration. Only whole milliseconds are stored, so 1.5
        // ms persists as 1 while the cache keeps 1.5.
        long durationValue = this.value = ((Duration) duration).unbox_impl();
        SharedPreferences preferences = this.preferences;
        String str = this.key;
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(str, Duration.getInWholeMilliseconds_impl(durationValue));
        edit.apply();
    }
}
