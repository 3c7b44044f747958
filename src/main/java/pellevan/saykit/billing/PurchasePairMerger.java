/*
 * Merges a primary and an optional secondary ConfirmResponse into one BillingManagerMessage.
 */
package pellevan.saykit.billing;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class PurchasePairMerger {
   /**
    * The primary response must not be null, because its body and error are read without a check.
    * The secondary may be null. Items are the primary items followed by the secondary ones, and
    * extras are joined the same way. A null body or a null list counts as empty. Example: primary
    * items [a] and secondary items [b, c] give [a, b, c]. If both sides are empty, the result is
    * empty lists.
    */
   public static final BillingManagerMessage mergePurchases(ConfirmResponse primary, ConfirmResponse secondary) {
      PurchaseSnapshot primarySnapshot = (PurchaseSnapshot) primary.getBody();
      List primaryItems;
      if (primarySnapshot == null || (primaryItems = primarySnapshot.items) == null) {
         primaryItems = CollectionsKt.emptyList();
      }
      PurchaseSnapshot secondarySnapshot;
      List secondaryItems;
      if (secondary == null || (secondarySnapshot = (PurchaseSnapshot) secondary.getBody()) == null || (secondaryItems = secondarySnapshot.items) == null) {
         secondaryItems = CollectionsKt.emptyList();
      }
      List items = CollectionsKt.plus(primaryItems, secondaryItems);
      PurchaseSnapshot primaryExtrasSnapshot = (PurchaseSnapshot) primary.getBody();
      List primaryExtras;
      if (primaryExtrasSnapshot == null || (primaryExtras = primaryExtrasSnapshot.extras) == null) {
         primaryExtras = CollectionsKt.emptyList();
      }
      PurchaseSnapshot secondaryExtrasSnapshot;
      List secondaryExtras;
      if (secondary == null || (secondaryExtrasSnapshot = (PurchaseSnapshot) secondary.getBody()) == null || (secondaryExtras = secondaryExtrasSnapshot.extras) == null) {
         secondaryExtras = CollectionsKt.emptyList();
      }
      List extras = CollectionsKt.plus(primaryExtras, secondaryExtras);
      // The primary response's meta wins; the secondary one is the fallback.
      BillingError meta;
      return new BillingManagerMessage(new PurchaseSnapshot(items, extras),
            (meta = primary.getError()) == null ? secondary != null ? secondary.getError() : null : meta);
   }
}
