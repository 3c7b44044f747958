package pellevan.saykit.billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Product type as the billing database stores it: code is the integer kept in the DB columns.
 */
public enum BillingProductType {
    Consumable(0),
    NonConsumable(1),
    Subscription(2);

    public static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public final int code;

    private BillingProductType(int code) {
        this.code = code;
    }
}
