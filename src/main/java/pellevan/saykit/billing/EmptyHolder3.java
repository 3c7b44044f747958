/*
 * Empty final class carrying no data or behavior.
 */
package pellevan.saykit.billing;

public final class EmptyHolder3 {
}
