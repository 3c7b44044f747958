/*
 * Implements Sink and declares no members of its own.
 */
package pellevan.saykit.billing;

public final class NoopSink implements Sink {
}
