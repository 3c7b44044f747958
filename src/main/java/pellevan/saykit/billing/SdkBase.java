/*
 * Declares an empty abstract class with no members, which is never instantiated directly.
 */
package pellevan.saykit.billing;

public abstract class SdkBase {
}
