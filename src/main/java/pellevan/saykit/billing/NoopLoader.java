/*
 * Implements Loader and declares no members of its own.
 */
package pellevan.saykit.billing;

public final class NoopLoader implements Loader {
}
