/*
 * Marks an ad as temporarily unavailable for a given reason, with equality and hashing based on
 * that reason alone.
 */
package pellevan.saykit.billing;

public final class TemporarilyUnavailableError extends AdAvailability {
  public final UnavailableReason reason;

  public TemporarilyUnavailableError(final UnavailableReason reason) {
    this.reason = reason;
  }

  @Override
  public final long getCode() {
    // An interstitial timeout maps to code 2, and every other reason maps to 0.
    return this.reason == UnavailableReason.InterstitialTimeout ? (long)2 : (long)0;
  }

  @Override
  public final boolean equals(final Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof TemporarilyUnavailableError)) {
      return false;
    } else {
      final TemporarilyUnavailableError that = (TemporarilyUnavailableError)other;
      // Reasons compare by reference, so two instances with the same reason are equal and hash
      // alike.
      return this.reason == that.reason;
    }
  }

  @Override
  public final int hashCode() {
    return this.reason.hashCode();
  }

  @Override
  public final String toString() {
    return "TemporarilyUnavailable(reason=" + this.reason + ")";
  }
}
