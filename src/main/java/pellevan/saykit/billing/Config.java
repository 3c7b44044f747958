/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package pellevan.saykit.billing;

public interface Config {}
