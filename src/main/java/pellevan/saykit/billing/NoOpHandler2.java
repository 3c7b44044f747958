/*
 * Declares no members, relying entirely on what EventHandler itself provides.
 */
package pellevan.saykit.billing;

public final class NoOpHandler2 implements EventHandler {
}
