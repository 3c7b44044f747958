/*
 * Interface for whatever can supply the shared BillingDatabase instance to its callers.
 */
package pellevan.saykit.billing;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase;

public interface BillingDatabaseProvider {
    BillingDatabase getBillingDatabase();
}
