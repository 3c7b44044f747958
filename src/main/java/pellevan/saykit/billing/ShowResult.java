/*
 * Outcome of a show attempt, each carrying an explicit numeric code from 0 to 2 that stays fixed
 * if the constants are reordered.
 */
package pellevan.saykit.billing;

import kotlin.enums.EnumEntriesKt;

public enum ShowResult {
    SkipByPlacement(0),
    Shown(1),
    NotShown(2);

    public final long code;

    static {
        EnumEntriesKt.enumEntries(new ShowResult[]{SkipByPlacement, Shown, NotShown});
    }

    ShowResult(long code) {
        this.code = code;
    }
}
