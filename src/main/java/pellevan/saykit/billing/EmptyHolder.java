/*
 * Empty final class with no fields, constructors or behavior.
 */
package pellevan.saykit.billing;

public final class EmptyHolder {
}
