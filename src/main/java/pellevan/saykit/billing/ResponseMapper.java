/*
 * Converts a billing manager message into a PurchasesSummary. The message error becomes a
 * SayKitError, the snapshot's items pass through unchanged, and each subscription in its extras
 * becomes a SubscriptionState with its flag set to true and a start time in whole seconds.
 */
package pellevan.saykit.billing;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ResponseMapper {
    public static final PurchasesSummary toSummary(BillingManagerMessage event) {
        Iterable<BillingSubscriptionInfo> purchases;
        BillingError error = event.error;
        SayKitError sayKitError = error != null ? new SayKitError(error.code.value, error.message) : null;
        // A missing payload leaves both lists null rather than empty; the cast throws if the
        // payload is not a PurchaseSnapshot.
        PurchaseSnapshot snapshot = (PurchaseSnapshot) event.payload;
        List list = snapshot != null ? snapshot.items : null;
        // Pre-sized to the extras' size, with 10 used when the extras are not a Collection.
        ArrayList<SubscriptionState> subscriptionSnapshot = (purchases = snapshot != null ? (List<BillingSubscriptionInfo>) snapshot.extras : null) != null ? new ArrayList<SubscriptionState>(CollectionsKt.collectionSizeOrDefault(purchases, 10)) : null;
        if (purchases != null) {
            for (BillingSubscriptionInfo billingSubscriptionInfo : purchases) {
                subscriptionSnapshot.add(new SubscriptionState(billingSubscriptionInfo.getSubscriptionId(), true, DurationInterop.inWholeSeconds(billingSubscriptionInfo.getStartDate())));
            }
        }

        return new PurchasesSummary(list, subscriptionSnapshot, sayKitError);
    }
}
