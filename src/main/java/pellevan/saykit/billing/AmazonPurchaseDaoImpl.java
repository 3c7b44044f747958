package pellevan.saykit.billing;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl;
import pellevan.saykit.feature.purchase.data.db.dao.AmazonPurchaseDao;

/**
 * DAO of t6; AmazonPurchaseDao has no queries yet, so this holds nothing.
 */
public final class AmazonPurchaseDaoImpl implements AmazonPurchaseDao {
    public AmazonPurchaseDaoImpl(BillingDatabase_Impl database) {
    }
}
