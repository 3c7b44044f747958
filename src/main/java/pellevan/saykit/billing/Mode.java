/*
 * Two-value enum; the static block builds an entries list and discards it.
 */
package pellevan.saykit.billing;

import kotlin.enums.EnumEntriesKt;

public enum Mode {
    Availability,
    Show;

    static {
        EnumEntriesKt.enumEntries(new Mode[]{Availability, Show});
    }
}
