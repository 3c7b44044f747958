/*
 * Declares an empty marker interface carrying no methods or constants.
 */
package pellevan.saykit.billing;

public interface MarkerE {
}
