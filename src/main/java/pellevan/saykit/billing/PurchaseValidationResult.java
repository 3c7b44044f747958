package pellevan.saykit.billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Last validation outcome kept per purchase token in t2 (code is the stored integer), one per
 * outcome of a purchase verification: verified, failed with an error, dropped.
 */
public enum PurchaseValidationResult {
    Verified(0),
    Error(1),
    Dropped(2);

    public static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public final int code;

    private PurchaseValidationResult(int code) {
        this.code = code;
    }
}
