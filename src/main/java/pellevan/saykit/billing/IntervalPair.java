/*
 * Immutable pairing of an int count with a long duration value.
 */
package pellevan.saykit.billing;

public final class IntervalPair {
    public final int count;
    public final long duration;

    public IntervalPair(int count, long duration) {
        this.count = count;
        this.duration = duration;
    }
}
