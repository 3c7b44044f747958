/*
 * Abstract class with no members, usable only as a common supertype.
 */
package pellevan.saykit.billing;

public abstract class BaseState {
}
