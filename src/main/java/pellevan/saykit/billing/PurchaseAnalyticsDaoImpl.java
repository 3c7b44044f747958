package pellevan.saykit.billing;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl;
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseAnalyticsDao;

/**
 * DAO of t4; PurchaseAnalyticsDao has no queries yet, so this holds nothing.
 */
public final class PurchaseAnalyticsDaoImpl implements PurchaseAnalyticsDao {
    public PurchaseAnalyticsDaoImpl(BillingDatabase_Impl database) {
    }
}
