/*
 * Maps a billing product type to a store product type: consumable and non-consumable both become
 * InApp, and subscriptions stay Subscription.
 */
package pellevan.saykit.billing;

import kotlin.NoWhenBranchMatchedException;

public abstract class ProductTypeMapper {
    public static final ProductType2 mapPurchaseType(BillingProductType billingProductType) {
        switch (billingProductType) {
            case Consumable:
            case NonConsumable:
                return ProductType2.InApp;
            case Subscription:
                return ProductType2.Subscription;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
