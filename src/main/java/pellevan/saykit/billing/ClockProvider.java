/*
 * Declares no methods; it exists purely as an interface type.
 */
package pellevan.saykit.billing;

public interface ClockProvider {
}
