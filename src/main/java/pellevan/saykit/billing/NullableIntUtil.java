/*
 * Returns the StoreType's value, or null when no StoreType is given.
 */
package pellevan.saykit.billing;

public final class NullableIntUtil {
    public static Integer valueOrNull(StoreType storeType) {
        if (storeType != null) return storeType.value;
        return null;
    }
}
