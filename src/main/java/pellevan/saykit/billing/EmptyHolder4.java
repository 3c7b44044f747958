/*
 * Declares an empty final class with no members or behaviour.
 */
package pellevan.saykit.billing;

public final class EmptyHolder4 {
}
