/*
 * Immutable ad parameter carrying one boolean replace flag, with value equality so two instances
 * holding the same flag compare equal and hash alike.
 */
package pellevan.saykit.billing;

public final class InterstitialRewardFlag implements AdParameter {
    public final boolean replace;

    public InterstitialRewardFlag(boolean replace) {
        this.replace = replace;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InterstitialRewardFlag)) {
            return false;
        }
        return this.replace == ((InterstitialRewardFlag) other).replace;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.replace);
    }

    @Override
    public final String toString() {
        // Log output uses the label InterstitialRewardReplace rather than the class name.
        return "InterstitialRewardReplace(replace=" + this.replace + ")";
    }
}
