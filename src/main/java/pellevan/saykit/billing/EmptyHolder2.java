/*
 * Empty final class, declaring no state and no methods.
 */
package pellevan.saykit.billing;

public final class EmptyHolder2 {
}
