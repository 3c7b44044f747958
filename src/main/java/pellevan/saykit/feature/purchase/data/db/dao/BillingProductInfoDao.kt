/*
 * Stores product info rows one at a time or as a list, and reads back the rows for a list of
 * product ids.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.feature.purchase.data.db.model.DbProductInfo

/**
 * Product type per product id.
 */
internal interface BillingProductInfoDao {
    suspend fun insert(items: List<DbProductInfo>)
    suspend fun insert(item: DbProductInfo)
    suspend fun query(productIds: List<String>): List<DbProductInfo>
}
