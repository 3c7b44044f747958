/*
 * Implements AdsPlaceStatus with no members of its own beyond the interface's.
 */
package pellevan.saykit.billing;

public final class NoopImpl implements AdsPlaceStatus {
  public NoopImpl() {
  }
}
