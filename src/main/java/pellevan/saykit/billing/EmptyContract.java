/*
 * Declares a marker interface with no members, so implementing it adds no methods or behaviour.
 */
package pellevan.saykit.billing;

public interface EmptyContract {}
