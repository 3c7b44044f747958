/*
 * Abstract class declaring no members, so it can't be instantiated directly.
 */
package pellevan.saykit.billing;

public abstract class AdEvent {
}
