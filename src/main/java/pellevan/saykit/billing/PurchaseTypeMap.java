/*
 * Builds a switch lookup table over BillingProductType ordinals, mapping Consumable to 1,
 * NonConsumable to 2 and Subscription to 3, and leaving any other ordinal at 0.
 */
package pellevan.saykit.billing;

public abstract class PurchaseTypeMap {
    // Ordinal lookup table for switches over BillingProductType.
    public static final int[] $SwitchMap$pellevan$saykit$billing$BillingProductType;

    static {
        int[] ordinals = new int[BillingProductType.allValues().length];
        // Each assignment sits in its own try block, so a missing constant leaves only its own
        // slot at 0.
        try {
            ordinals[BillingProductType.Consumable.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BillingProductType.NonConsumable.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BillingProductType.Subscription.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$pellevan$saykit$billing$BillingProductType = ordinals;
    }
}
