/*
 * Immutable ad parameter wrapping one float, with value-based equality so two coefficients holding
 * the same number compare equal and hash alike.
 */
package pellevan.saykit.billing;

public final class BannerFloorCoefficient implements AdParameter {
    public final float value;

    public BannerFloorCoefficient(float value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BannerFloorCoefficient)) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==,
        // which keeps equals consistent with Float.hashCode.
        return Float.compare(this.value, ((BannerFloorCoefficient) other).value) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.value);
    }

    @Override
    public final String toString() {
        return "BannerFloorCoefficient(value=" + this.value + ")";
    }
}
