/*
 * Declares no members, relying entirely on what Behavior itself provides.
 */
package pellevan.saykit.billing;

public final class NoOpImpl implements Behavior {
}
