/*
 * Lists the two product kinds, each with a string value equal to its constant's name.
 */
package pellevan.saykit.billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProductType2 {
    InApp("InApp"),
    Subscription("Subscription");

    public static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public final String value;

    private ProductType2(String value) {
        this.value = value;
    }
}
