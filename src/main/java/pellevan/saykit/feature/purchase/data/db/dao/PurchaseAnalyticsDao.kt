package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseAnalytics

/**
 * Where each purchase has been reported, keyed by purchase id.
 */
internal interface PurchaseAnalyticsDao {
    suspend fun insert(item: DbPurchaseAnalytics)
    suspend fun query(purchaseId: String): DbPurchaseAnalytics?
}
