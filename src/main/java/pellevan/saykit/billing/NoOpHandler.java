/*
 * A ResultHandler that declares no members of its own.
 */
package pellevan.saykit.billing;

public final class NoOpHandler implements ResultHandler {
}
