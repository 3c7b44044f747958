/*
 * Empty interface with no members; it adds no methods to implementers.
 */
package pellevan.saykit.billing;

public interface Contract {
}
