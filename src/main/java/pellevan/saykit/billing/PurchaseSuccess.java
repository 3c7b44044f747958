/*
 * Carries the result of a successful purchase as one flag. Equality, hashing and the string form
 * all depend only on that flag, so two instances with the same flag are equal.
 */
package pellevan.saykit.billing;

public final class PurchaseSuccess extends PurchaseResult {
    public final boolean isPurchased;

    public PurchaseSuccess(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof PurchaseSuccess)) {
            return false;
        }
        return this.isPurchased == ((PurchaseSuccess) obj).isPurchased;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.isPurchased);
    }

    @Override
    public final String toString() {
        return "Success(isPurchased=" + this.isPurchased + ")";
    }
}
