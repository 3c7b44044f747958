package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation

/**
 * Last validation result per purchase token.
 */
internal interface PurchaseValidationDao {
    suspend fun delete(purchaseToken: String)
    suspend fun get(purchaseToken: String): DbPurchaseValidation?
    suspend fun insert(item: DbPurchaseValidation)
    /**
     * Sets every stored timestamp to zero.
     */
    suspend fun resetAllTime()
}
