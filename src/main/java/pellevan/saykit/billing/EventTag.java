/*
 * Empty interface declaring no members, so implementing it adds no behaviour.
 */
package pellevan.saykit.billing;

public interface EventTag {
}
