/*
 * Value holder for a code with no known meaning; two instances are equal exactly when their codes
 * match, and hash and text follow the code.
 */
package pellevan.saykit.billing;

public final class UnknownCode implements Configurable {
    public final int code;

    public UnknownCode(int code) {
        this.code = code;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UnknownCode)) return false;
        UnknownCode that = (UnknownCode) other;
        return this.code == that.code;
    }

    @Override
    public final int hashCode() {
        // Hashing only the code keeps hashCode consistent with equals.
        return Integer.hashCode(this.code);
    }

    @Override
    public final String toString() {
        return "Unknown(code=" + this.code + ")";
    }
}
