/*
 * Singleton availability value reporting code 1. Equality is by type, so every Available equals
 * INSTANCE, and hashCode returns a fixed constant to stay consistent with that.
 */
package pellevan.saykit.billing;

public final class Available extends AdAvailability {
    public static final Available INSTANCE = new Available();

    @Override
    public final long getCode() {
        return 1L;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof Available;
    }

    @Override
    public final int hashCode() {
        return -494526597;
    }

    @Override
    public final String toString() {
        return "Available";
    }
}
