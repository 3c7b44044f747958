/*
 * Declares the queries for stored purchase requests. Updates and deletes find a row by product id,
 * store and the time it was added. Once updatePurchaseId has set a purchase id, query can find the
 * row by that id.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import kotlin.time.Duration
import pellevan.saykit.billing.StoreType
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest

internal interface PurchaseRequestDao {
    suspend fun insert(item: DbPurchaseRequest)
    suspend fun updatePurchaseId(productId: String, store: StoreType, addedAt: Duration, purchaseId: String?)
    suspend fun query(purchaseId: String, store: StoreType): DbPurchaseRequest?
    suspend fun queryLast(productId: String, store: StoreType): DbPurchaseRequest?
    suspend fun delete(productId: String, store: StoreType, addedAt: Duration)
    suspend fun deleteOldest(store: StoreType, numberToKeep: Int)
}
