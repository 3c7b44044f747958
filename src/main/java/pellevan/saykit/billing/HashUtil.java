/*
 * Adds initialValue to the string's hash, multiplies by prime, wrapping on int overflow.
 */
package pellevan.saykit.billing;

public abstract class HashUtil {
    public static int combineHash(String input, int initialValue, int prime) {
        return (input.hashCode() + initialValue) * prime;
    }
}
