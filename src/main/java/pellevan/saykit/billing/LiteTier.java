/*
 * Defines the "lite" ad unit type as a single shared instance whose name is "lite" and which has
 * no size.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LiteTier extends AdUnitType {
    public static final LiteTier INSTANCE;

    @Override
    @NonNull
    public String getName() {
        return "lite";
    }

    @Override
    @Nullable
    public Integer getSize() {
        // A null size means this tier carries no size value.
        return null;
    }

    /**
     * Equality is by type alone, so any two LiteTier objects are equal even if a second instance
     * is created, and hashCode returns a fixed constant to match.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof LiteTier)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return 1896850195;
    }

    @Override
    @NonNull
    public String toString() {
        return "Lite";
    }

    static {
        INSTANCE = new LiteTier();
    }
}
